package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

/**
 * Interface defining general topics for the EventAdmin instances used for binding 
 * oscilloscope configuration data between controller and view via the EventAdmin 
 * DataBroker mechanism.
 *
 */
public interface IRemoteDeviceOscilloConfigDataBrokerTopics {
	
	/*
	 * Between View and Controller
	 */

	/**
	 * Provide a base member topic to define a general topic for BEP data.
	 */
	String REMOTE_DEV_OSCI_CFG_DATA_MAIN = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC";
	
	/**
	 * Provide a general base topic to receive all events under the main topic.
	 */
	String REMOTE_DEV_OSCI_CFG_DATA_ALL = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/*";
	
	/**
	 * Provide a general base topic to receive remote replay in events.
	 */
	String REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/REMOTE_ANS";
	
	/**
	 * Provide a general base topic to receive remote replay answers.
	 */
	String REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS_ALL = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/*";
	
	/**
	 * The notification topic for a connected event. This is for a successful connect state in the remote device 
	 * (remote ID placed successfully in the device).
	 */
	String DEV_CONNECTED = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/CONNECTED";
	
	/**
	 * The notification topic for a disconnected event.
	 */
	String DEV_DISCONNECTED = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/DISCONNECTED";
	
	/**
	 * The notification topic for a READY state reached by the oscilloscope on a configuration GET message.
	 */
	String DEV_READY = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/READY";
	
	/**
	 * The notification topic for an ARMED state reached by the oscilloscope on a configuration GET message.
	 */
	String DEV_ARMED = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/ARMED";
	
	/**
	 * The notification topic for an RUNNING state reached by the oscilloscope on a configuration GET message.
	 */
	String DEV_RUNNING = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/RUNNING";
	
	/**
	 * The notification topic for an VALID state reached by the oscilloscope on a configuration GET message.
	 */
	String DEV_VALID = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/VALID";

	/**
	 * The notification topic for receive data progress update.
	 */
	String DEV_PROGRESS_UPDATE = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/PROGRESS_UPDATE";

	/**
	 * The notification topic for receiving the raw data stream from the oscilloscope device.
	 */
	String DEV_REMOTE_DATA_STREAM = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/REMOTE_DATA_STREAM";
	
	/**
	 * The notification topic for receiving the timing estimation from the oscilloscope device.
	 */
	String DEV_REMOTE_TIMING_ESTIMATION = REMOTE_DEV_OSCI_CFG_DATA_REMOTE_ANS + "/TIMING_ESTIMATION";
	
	/**
	 * Data broker topic for remote device oscilloscope events.
	 */
	String OSCILLO_CONFIG_GUI_UPDATE = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/OSCILLO_CONFIG_GUI_UPDATE";
	
	/**
	 * Data broker topic to command the controller to reload recent data.
	 */
	String OSCILLO_RELOAD_RECENT_DATA = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/RELOAD_RECENT_DATA";
	
	/**
	 * Data broker topic to command the view to reload waveforms with current data model.
	 */
	String RELOAD_WAVEFORMS_GUI_UPDATE = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/RELOAD_WAVEFORMS";
	
	/**
	 * Topic for communication of data between the view and the controller.
	 */
	String OSCILLO_WAVE_GUI_UPDATE = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/WAVEFORMS_GUI";
	
	/**
	 * Data broker topic for remote device views and controllers, telling the controlled to update the GUI.
	 */
	String REMOTE_DEV_WAVEFORM_GUI_UPDATE = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/WAVEFORMS_GUI_UPDATE_REQ";
	
	/**
	 * Data broker topic for remote device to clear auto re-arm when reached VALID state.
	 */
	String REMOTE_DEV_WAVEFORM_CLEAR_AUTO_REARM = REMOTE_DEV_OSCI_CFG_DATA_MAIN + "/WAVEFORMS_GUI_CLEAR_AUTO_REARM";
}
