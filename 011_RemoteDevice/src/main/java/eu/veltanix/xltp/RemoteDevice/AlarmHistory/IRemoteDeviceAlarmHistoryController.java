/*
 * Declares the alarm history controller contract, which returns alarm history entries and switches
 * model visibility. It also holds the string constants for a project property name, broker topics
 * and controller log messages.
 */
package eu.veltanix.xltp.RemoteDevice.AlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;

import java.util.List;

public interface IRemoteDeviceAlarmHistoryController {

	// Controller Property Consts
	public final String SELECTED_PROJECT_PROPERTY = "SELECTED_PROJECT";

	// Broker Consts
	public final String ALARM_HISTORY_BROKER_MAIN = "ALARM_HISTORY_BROKER_TOPIC";
	public final String ALARM_HISTORY_BROKER_ALL = ALARM_HISTORY_BROKER_MAIN
			+ "/*";
	public final String ALARM_HISTORY_BROKER_REQ = ALARM_HISTORY_BROKER_MAIN
			+ "/REQ";
	/**
	 * Request topics sit under /REQ, so this value is
	 * ALARM_HISTORY_BROKER_TOPIC/REQ/ALARM_HISTORY_UPDATE.
	 */
	public final String REQUEST_ALARM_HISTORY_UPDATE = ALARM_HISTORY_BROKER_REQ
			+ "/ALARM_HISTORY_UPDATE";
	public final String ALARM_HISTORY_BROKER_ANS = ALARM_HISTORY_BROKER_MAIN
			+ "/ANS";
	/**
	 * This is the answer counterpart, ALARM_HISTORY_BROKER_TOPIC/ANS/ALARM_HISTORY_UPDATE.
	 */
	public final String NOTIFY_ALARM_HISTORY_UPDATE = ALARM_HISTORY_BROKER_ANS
			+ "/ALARM_HISTORY_UPDATE";

	// Controller Consts
	public final String REMOTE_CONTROLLER_DISPOSING = "Disposing Controller";
	/**
	 * Ends with "project " and a trailing space, so a project name can follow directly.
	 */
	public final String REMOTE_CONTROLLER_CLOSING = "Closing remote device Alarm History controller for project ";
	public final String REMOTE_CONTROLLER_THREAD_NAME = "Remote Alarm History Controller Thread";
	public final String REMOTE_CONTROLLER_THREAD_JOINED = "Remote Alarm History controller thread joined.";

	/**
	 * Alarm history controller specific functionalities
	 */
	public List<IAlarmHistoryEntryXMLNode> getAlarmHistoryEvents();

	public void changeModelVisibility(boolean status);
}
