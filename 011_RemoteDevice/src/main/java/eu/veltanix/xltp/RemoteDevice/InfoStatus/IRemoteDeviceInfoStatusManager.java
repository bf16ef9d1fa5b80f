/*
 * Gets and releases info status controllers per Eclipse project, where each call pairs a project
 * with an owner object.
 */
package eu.veltanix.xltp.RemoteDevice.InfoStatus;

import org.eclipse.core.resources.IProject;

public interface IRemoteDeviceInfoStatusManager {
	public IRemoteDeviceInfoStatusController getControllerForProject(
			IProject project, Object owner);
	/**
	 * Takes the same project and owner pair given to getControllerForProject.
	 */
	public void releaseControllerForProject(IProject project, Object owner);

}
