/*
 * Alarm history controller request: one request kind plus one boolean status.
 */
package eu.veltanix.xltp.RemoteDevice.AlarmHistory;

public interface IRemoteAlarmHistoryControllerRequest {
	public ERemoteAlarmHistoryControllerRequestKind getRequestType();
	public boolean getStatus();
}
