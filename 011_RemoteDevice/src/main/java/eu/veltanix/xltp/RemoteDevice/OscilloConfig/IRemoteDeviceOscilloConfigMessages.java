/*
 * Holds the string constants for user prompts and error dialogs of the digital oscilloscope
 * configuration. Each error constant except ERROR_DETAILS_INTRO is PREFIX followed by a short
 * phrase, so one reads "Digital Scope: Error adding channel for data acquisition".
 */
package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

/**
 * This interface holds data to be used as a packet of messages to provide help
 * for the views and controllers of digital oscilloscope configuration.
 *
 */
public interface IRemoteDeviceOscilloConfigMessages {

	//User managements constants
	public final static String ASK_USER_MODEL_SELECTION_MESSAGE =
			"Remote device has a pending scope setup. Overwrite with local setup?\n" +
					"Click Yes to overwrite with local setup, No to use device setup";
	
	//Errors and dialogs constants
	public final static String PREFIX = "Digital Scope: Error";
	
	/**
	 * Each phrase starts with a space because the concatenation adds none between PREFIX and the
	 * phrase. These values are compile-time constants, so Java inlines them into the classes that
	 * use them, and editing PREFIX or a phrase needs those classes recompiled.
	 */
	public final static String ERROR_CHANNEL_ADD_DAQ = PREFIX + " adding channel for data acquisition";
	
	public final static String ERROR_CHANNEL_REMOVE_DAQ = PREFIX + " removing channel for data acquisition";
	
	public final static String ERROR_CHANNEL_ADD_TRIGGER = PREFIX + " adding channel as trigger";
	
	public final static String ERROR_CHANNEL_REMOVE_TRIGGER = PREFIX + " removing channel as trigger";
	
	public final static String ERROR_CHANNEL_CHANGE_SAMPLING_TIME = PREFIX + " modifying acquisition channel sampling time";

	public final static String ERROR_CHANNEL_MODIFY_TRIGGER_THRESHOLD = PREFIX + " modifying trigger channel threshold";
	
	public final static String ERROR_CHANNEL_MODIFY_TRIGGER_TYPE = PREFIX + " modifying trigger channel type";
	
	public final static String ERROR_DEVICE_REG = PREFIX + " during remote device registration";

	public final static String ERROR_GET_RAW_DATA = PREFIX + " trying to get raw data";
	
	public final static String ERROR_GET_RAW_CONFIG = PREFIX + " trying to get raw configuration";
	
	public final static String ERROR_GET_DEV_CAPABILITIES = PREFIX + " trying to get remote device capabilities";
	
	public final static String ERROR_SET_SCOPE_PARAMS = PREFIX + " trying to set scope parameters";
	
	public final static String ERROR_ARM_TRIGGER = PREFIX + " trying to arm trigger";
	
	public final static String ERROR_CANCEL_CONFIG = PREFIX + " trying to cancel configuration";
	
	public final static String ERROR_GET_SIGNATURE = PREFIX + " trying to get remote signature";
	
	/**
	 * This constant has no PREFIX and has a space at each end, so it can sit between other text
	 * and a detail string without extra separators.
	 */
	public final static String ERROR_DETAILS_INTRO = " Command completed with error: ";

}
