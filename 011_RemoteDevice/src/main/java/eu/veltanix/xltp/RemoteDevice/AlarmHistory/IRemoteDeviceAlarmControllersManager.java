package eu.veltanix.xltp.RemoteDevice.AlarmHistory;

import org.eclipse.core.resources.IProject;

/**
 * Remote Device Alarm History controller manager
 * The manager is responsible for the operations related to remote device alarm
 * history controllers objects
 */
public interface IRemoteDeviceAlarmControllersManager {
	/**
	 * Each alarm history controller is associated with a specific project. The
	 * manager handles the controllers for any project the client IDE is
	 * running
	 */
	public IRemoteDeviceAlarmHistoryController getRemoteDeviceAlarmController(
			IProject selectedProject);
}
