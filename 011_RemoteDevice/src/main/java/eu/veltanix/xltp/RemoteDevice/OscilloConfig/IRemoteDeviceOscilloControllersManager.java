package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

import org.eclipse.core.resources.IProject;

/**
 * The interface that must be implemented by a manager of controllers
 * used with oscilloscope configuration remote device editor tabs.
 * It allows to get a controller for a project and to release it when
 * it is no longer used.
 *
 */
public interface IRemoteDeviceOscilloControllersManager {

	/**
	 * Gets the oscilloscope controller associated with the given project.
	 * @param requiredContext The project for which the controller is requested.
	 * @return The controller associated with the project.
	 */
	IRemoteDeviceOscilloConfigController getRemoteDeviceOscilloController(IProject requiredContext);

	/**
	 * Releases the given controller associated with the given project, performing the proper cleanup steps.
	 * @param requiredContext The project the controller is associated with.
	 * @param releaseController The controller to be released.
	 */
	void releaseRemoteDeviceOscilloController(IProject requiredContext, IRemoteDeviceOscilloConfigController releaseController);
	
}
