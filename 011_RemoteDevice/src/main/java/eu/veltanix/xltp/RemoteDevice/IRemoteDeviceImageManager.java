package eu.veltanix.xltp.RemoteDevice;

import org.eclipse.core.resources.IProject;

public interface IRemoteDeviceImageManager {

	/**
	 * Entry point for remote device image of target project 
	 * @param project The selected project on which get a remote device image controller 
	 * @return The remote device image controller for the given project
	 */
	public IRemoteDeviceImageController getRemoteDeviceImageController(IProject project);
	
}
