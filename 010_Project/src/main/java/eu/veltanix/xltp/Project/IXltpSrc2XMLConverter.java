/*
 * Declares conversion of a project's source files into an XML root node. A flag can force a
 * rebuild, and XltpXmlConverterException carries the errors found.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IXltpSrc2XMLConverter {

	IXmlRootNode extractXMLFromProjectFiles(IProject project, boolean forceRebuild) throws CoreException, InterruptedException, XltpXmlConverterException;

}
