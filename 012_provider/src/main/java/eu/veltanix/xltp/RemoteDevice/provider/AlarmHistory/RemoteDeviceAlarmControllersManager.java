/*
 * OSGi component that hands out alarm history controllers, creating a new one for the given
 * project on every call instead of caching or reusing them.
 */
package eu.veltanix.xltp.RemoteDevice.provider.AlarmHistory;

import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmControllersManager;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmHistoryController;

import org.eclipse.core.resources.IProject;
import org.osgi.service.component.annotations.Component;

/**
 * The Class RemoteDeviceAlarmControllersManager.
 * Manages the Alarm History Controller instances for remote devices
 */
@Component
public class RemoteDeviceAlarmControllersManager implements IRemoteDeviceAlarmControllersManager {

    @Override
    public IRemoteDeviceAlarmHistoryController getRemoteDeviceAlarmController(IProject project) {
        // The constructor only sets up the queue and thread name; the worker thread starts later,
        // in postConstruct.
        return new RemoteDeviceAlarmHistoryController(project);
    }

}
