/*
 * Enumerates the kinds an info status controller request can carry, including device info and
 * system error notifications.
 */
package eu.veltanix.xltp.RemoteDevice.InfoStatus;

public enum ERemoteInfoStatusControllerRequestKind {
	CHANGED_REMOTE_ID, SESSION_ENDED, MODEL_VISIBLE, REMOTE_CONNECTED, EVENTS_CHANGED,
	SYSTEM_ERROR_NOTIFICATION, EVENTS_LIST, DEVICE_INFO
}
