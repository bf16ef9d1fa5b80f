/*
 * Extends the project file contract with two methods: saving parameter data from a root node,
 * which reports success as a boolean, and loading that data back as a root node.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IXltpParamValuesXMLFile extends IXltpProjectFile{

	boolean saveParamDataToFile(IProject project, IXmlRootNode rootNode) throws CoreException, IOException;

	IXmlRootNode loadParamDataFromFile(IProject project) throws CoreException;

}
