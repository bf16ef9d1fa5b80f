/*
 * Returns the parameter table defaults root node for a given Eclipse project.
 */
package eu.veltanix.xltp.DeviceCommunication;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;

import org.eclipse.core.resources.IProject;

public interface IParamDefaultsService {

	public IXmlDefaultsRootNode getDefaultsForProject(IProject activeProject);

}
