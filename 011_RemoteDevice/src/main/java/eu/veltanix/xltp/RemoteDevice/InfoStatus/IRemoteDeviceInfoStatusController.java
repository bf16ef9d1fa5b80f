/*
 * Declares the contract for a per-project controller of remote device info and status. It holds
 * string keys for property changes, and broker topic names built by appending path suffixes to a
 * single root. It also holds log and thread-name texts, plus methods to toggle model visibility,
 * set active event indexes, push event changes, look up events by index and request the event list
 * or device info.
 */
package eu.veltanix.xltp.RemoteDevice.InfoStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;

import java.util.HashSet;

/**
 * Remote Device Info Status controller
 */
public interface IRemoteDeviceInfoStatusController {

	// Controller Property Consts
	public final String SELECTED_PROJECT_PROPERTY = "SELECTED_PROJECT";
	public final String ALARMS_CONTENT_PROPERTY = "ALARMS_CONTENT";
	public final String DEVICE_INFO_PROPERTY = "DEVICE_INFO";

	// Broker Consts
	public final String INFO_STATUS_BROKER_MAIN = "INFO_STATUS_BROKER_TOPIC";
	public final String INFO_STATUS_BROKER_ALL = INFO_STATUS_BROKER_MAIN
			+ "/*";
	public final String INFO_STATUS_BROKER_REQ = INFO_STATUS_BROKER_MAIN
			+ "/REQ";
	/**
	 * This resolves to INFO_STATUS_BROKER_TOPIC/REQ/INFO_STATUS_UPDATE, which shares its last
	 * segment with NOTIFY_INFO_STATUS_UPDATE under /ANS.
	 */
	public final String REQUEST_INFO_STATUS_UPDATE = INFO_STATUS_BROKER_REQ
			+ "/INFO_STATUS_UPDATE";
	public final String INFO_STATUS_BROKER_ANS = INFO_STATUS_BROKER_MAIN
			+ "/ANS";
	public final String NOTIFY_INFO_STATUS_UPDATE = INFO_STATUS_BROKER_ANS
			+ "/INFO_STATUS_UPDATE";
	public final String NOTIFY_DEVICE_INFO_UPDATE = INFO_STATUS_BROKER_ANS
			+ "/INFO_UPDATE";
	public final String NOTIFY_DEVICE_STATUS_UPDATE = INFO_STATUS_BROKER_ANS
			+ "/STATUS_UPDATE";

	// Controller Consts
	public final String REMOTE_CONTROLLER_DISPOSING = "Disposing Controller";
	public final String REMOTE_CONTROLLER_CLOSING = "Closing remote device Alarm History controller for project ";
	public final String REMOTE_CONTROLLER_THREAD_NAME = "Remote Info Status Controller Thread";
	public final String REMOTE_CONTROLLER_THREAD_JOINED = "Remote Info Status controller thread joined.";

	/**
	 * Controller life-cycle methods
	 */
	public void changeModelVisibility(boolean status);

	/**
	 * Info-Status controller specific functionalities
	 */
	public void changeActiveEvents(HashSet<Integer> activeEvents);

	public void notifySystemEventChange(IXmlAnnotationsEvent event);

	public IXmlAnnotationsEvent getEventByIndex(int index);

	public void requestEventsList();

	public void requestDeviceInfo();
}
