/*
 * Collects the string keys under which remote device events carry their values; as interface
 * fields they are implicitly public static final, so any implementing class or importer shares one
 * set of names. A sender and its listener must use the same key. SAVE_REQUEST_MESSAGE is the one
 * key whose string, "SAVE_MESSAGE", does not match its constant name.
 */
package eu.veltanix.xltp.RemoteDevice;

public interface IRemoteDeviceEventsProperties {

	//Standard
	public static final String REMOTE_ID_PROPERTY = "REMOTE_ID";
	/**
	 * Like the key above, this string is the constant name minus _PROPERTY, so a listener matching
	 * raw strings must use the shorter form.
	 */
	public static final String SELECTED_PROJECT_PROPERTY = "SELECTED_PROJECT";
	public static final String SIGNATURE_PROPERTY = "SIGNATURE";
	public static final String EVENTS_LIST_PROPERTY = "EVENTS_LIST";
	public static final String POWER_STATES_PROPERTY = "POWER_STATES";
	public static final String SYSTEM_STATE_MESSAGE_PROPERTY = "SYSTEM_STATE_MESSAGE";
	public static final String CONTROLLER_ANSWER_PROPERTY = "CONTROLLER_ANSWER";
	public static final String COMMUNICATION_FAILURE_PROPERTY = "COMMUNICATION_FAILURE";
	
	//System save messages
	public static final String STORE_RESULT_PROPERTY = "STORE_RESULT";
	public static final String DIRTY_PROPERTY        = "DIRTY";
	
	//Error messages
	public static final String ERROR_MESSAGE_PROPERTY   = "ERROR_MESSAGE";
	public static final String ERROR_EXCEPTION_PROPERTY = "ERROR_EXCEPTION";
	
	//Merge result property
	public static final String MERGE_RESULT_PROPERTY = "MERGE_RESULT";
	
	//Request save message and user reply
	public static final String SAVE_REQUEST_MESSAGE   = "SAVE_MESSAGE";
	/**
	 * This is a String key, separate from the enum constant of the same name in
	 * ERemoteImageControllerRequestsKind.
	 */
	public static final String SAVE_DATA_USER_REPLY   = "SAVE_DATA_USER_REPLY";
	public static final String DATA	                  = "DATA";
	public static final String PROGRESS               = "PROGRESS";
	public static final String TOTAL                  = "TOTAL";
	public static final String OPERATION_RESULT       = "OPERATION_RESULT";
	
	//Request to manage importing result warnings/errors and user reply
	public static final String INPUT_FILE_PROPERTY       = "INPUT_FILE";
	public static final String RESCALE_AXES_PROPERTY     = "RESCALE_AXES";
	public static final String CONFIG_DATA_URI_PROPERTY  = "CONFIG_DATA_URI";
	public static final String AUTO_REARM_PROPERTY       = "AUTO_REARM";
	
	//Connection state change request message
	public static final String CONNECTION_STATE_PROPERTY = "CONNECTION_STATE";
	
}
