package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

/**
 * The kinds of requests that an oscilloscope configurator controller can receive or generate
 *
 */
public enum ERemoteDeviceOscilloConfigRequestsKind {
	/*
	 * For file/session management
	 */
	/**
	 * Initialization, equivalent to call remote device discovery, done only once
	 */
	INIT,
	/**
	 * When new model instance should be set, data is IFile from which should be read XML to get the model
	 */
	INPUT_FILE,
	/**
	 * Something happened in the GUI that provoked the current configuration to be out of sync with the GUI
	 */
	GUI_OUT_OF_SYNC,
	/**
	 * Something happened in the GUI that provoked the current configuration, between the controller and the GUI, to be in sync
	 */
	GUI_IN_SYNC,
	/**
	 * Notification of unregistered device
	 */
	UNREGISTERED,
	/**
	 * Notification of attempt to register but invalid ID
	 */
	INVALID_REMOTE_ID,
	/**
	 * Notification of successful registration, data is Byte[] of the remote values
	 */
	REGISTERED,
	/**
	 * Notification that the config file session is ended
	 */
	SESSION_ENDED,
	/**
	 * Request to arm trigger (SC_SCOPE_GO_ARMED)
	 */
	ARM_TRIGGER,
	/**
	 * Request to cancel current configuration, returning to ready state (SC_SCOPE_CANCEL)
	 */
	CLEAR_CONFIG,
	/**
	 * Request to stop the DAQ in the oscilloscope
	 */
	STOP_DAQ,
	/**
	 * Request to send a trigger signal to wake up and force a read on the scope.
	 */
	FORCE_TRIGGER,
	/**
	 * No applicable request
	 */
	NONE,
	/*
	 * These requests are messages arriving from the remote device (EDeviceReply)
	 */
	/**
	 * Received message was connected in an answer to a register frame for oscilloscope (BEP_ANS_CONNECTED)
	 */
	CONNECTED_STATE,
	/**
	 * Answer to a SC_SCOPE_GET_CONFIG request (BEP_ANS_DISCONNECTED)
	 */
	DISCONNECTED_STATE,
	/**
	 * Oscilloscope is ready and waiting for arm
	 */
	READY_STATE,
	/**
	 * Oscilloscope ARM command received in the device, trigger not yet occurred
	 */
	ARMED_STATE,
	/**
	 * Trigger condition met, driver processing, data follows
	 */
	RUNNING_STATE,
	/**
	 * Trigger condition met, dump message, field "vld" to be interpreted (DEV_DUMP_VALID)
	 */
	VALID_STATE,
	/**
	 * Percentage of progress of the remote device in a procedure (acquisition start to cache end)
	 */
	PROGRESS_UPDATE,
	/**
	 * Generated whenever data is received in a DEV_DATA reply for oscilloscope
	 */
	DATA_RECEIVED,
	/**
	 * Generated whenever a timing estimation notification is sent from the device
	 */
	TIMING_UPDATE,
	/*
	 * These requests ensure to capture all change events that need to be done for the active configuration
	 * model record presented in the GUI.
	 */
	/**
	 * Request to change the model to reflect adding a channel for data acquisition
	 */
	CHANGE_CHANNEL_DAQ_ADD,
	/**
	 * Request to change the model to reflect removing a channel for data acquisition
	 */
	CHANGE_CHANNEL_DAQ_REMOVE,
	/**
	 * Request to change the model to modify the sampling time of a channel for data acquisition
	 */
	CHANGE_CHANNEL_DAQ_SAMPLING_TIME,
	/**
	 * Request to change the model to reflect adding a channel as trigger condition
	 */
	CHANGE_CHANNEL_TRIGGER_ADD,
	/**
	 * Request to change the model to reflect removing a channel as trigger condition
	 */
	CHANGE_CHANNEL_TRIGGER_REMOVE,
	/**
	 * Request to change type of trigger condition of a channel
	 */
	CHANGE_CHANNEL_TRIGGER_TYPE,
	/**
	 * Request to change trigger threshold condition of a channel
	 */
	CHANGE_CHANNEL_TRIGGER_THRESHOLD,
	/**
	 * Request to save model instance
	 */
	SAVE_MODEL,
	/**
	 * Trigger Policy
	 */
	CHANGE_TRIGGER_POLICY,
	/**
	 * Pre trigger time value
	 */
	CHANGE_PRE_TRIGGER_VALUE,
	/**
	 * Capture time value (post trigger / normal capture)
	 */
	CHANGE_CAPTURE_TIME_VALUE,
	/**
	 * Set configuration name, data has values (NAME;CATEGORY)
	 */
	CHANGE_CONFIG_NAME,
	/**
	 * Wait data reception from the device, value is the status (true / false) for the waiting.
	 */
	WAIT_DATA,
	/**
	 * The parameter table of the remote device does not match
	 */
	PARAM_TABLE_MISMATCH,
	/**
	 * Change or set the remote ID
	 */
	CHANGE_REMOTE_ID,
	/**
	 * The command to get the raw configuration from the device (SC_SCOPE_GET_CONFIG) completed with error
	 */
	GET_RAW_CONFIG_ERROR,
	/**
	 * The command to get the raw data from the device (SC_SCOPE_GET_DATA or SC_SCOPE_GET_REMOTE_VIEW)
	 * completed with error
	 */
	GET_RAW_DATA_ERROR,
	/**
	 * Change auto re-arm configuration on the arming
	 */
	CHANGE_AUTO_REARM,
	/**
	 * Request to invalidate configuration save time for the device (data is project).
	 */
	INVALIDATE_CONFIG_SAVE_TIME,
	/**
	 * Request to invalidate data save time for the device (data is project).
	 */
	INVALIDATE_DATA_SAVE_TIME;

}
