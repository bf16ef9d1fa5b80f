/*
 * Tracks device state per Eclipse project: an FSM is registered or removed for a project, shutdown
 * is requested, and connection is queried.
 */
package eu.veltanix.xltp.DeviceCommunication;

import org.eclipse.core.resources.IProject;

public interface IDeviceStatusService {
	public void registerNewDeviceFSM(IProject activeProject);
	public void shutDownRequested();
	public void removeFSM(IProject parent);
	public boolean isRemoteDeviceConnected(IProject activeProject);
}
