/*
 * Enumerates the kinds an alarm history controller request can carry.
 */
package eu.veltanix.xltp.RemoteDevice.AlarmHistory;

public enum ERemoteAlarmHistoryControllerRequestKind {
	CHANGED_REMOTE_ID, SESSION_ENDED, MODEL_VISIBLE, EVENTS_CHANGED,
	REMOTE_CONNECTED
}
