package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

import org.eclipse.core.resources.IProject;

/**
 * Remote Device Data controller
 * The manager is responsible for the operations related to remote device data
 * controllers objects and threads.
 */
public interface IRemoteDeviceObjectDictionaryControllersManager {
	/**
	 * Each Device Data controller is associated with a specific project. The
	 * manager handles the controllers for any project the client IDE is
	 * running
	 */
	public IRemoteDeviceObjectDictionaryController getRemoteObjectDictionaryController(
			IProject project);

	/**
	 * Release the remote controller for a project.
	 * 
	 * @param project
	 * @param controller
	 */
	public void releaseRemoteObjectDictionaryController(IProject project,
			IRemoteDeviceObjectDictionaryController controller);
}
