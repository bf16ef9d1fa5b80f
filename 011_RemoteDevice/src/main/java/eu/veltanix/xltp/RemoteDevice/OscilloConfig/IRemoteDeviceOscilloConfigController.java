package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;

import java.beans.PropertyChangeListener;

import org.eclipse.core.resources.IFile;

/**
 * The interface that must present a controller used with an editor view tab
 * to configure the waves acquired by an oscilloscope of a remote device.
 * <p>The controller must be a runnable and interact directly with the communication
 * layer. It may be run in its own thread or use the same thread from the
 * UI</p>
 *
 */
public interface IRemoteDeviceOscilloConfigController {
	/**
	 * The name used both as default and as thread name for the remote controller used to provide data
	 * to the displays in the waveform views.
	 */
	public final static String REMOTE_CONTROLLER_THREAD_NAME = "RemoteDeviceOscilloConfigController";
	
	/**
	 * The message used to notify the end of the controller thread to its parent monitor.
	 */
	public final static String REMOTE_CONTROLLER_THREAD_JOINED = "Remote device oscilloscope config controller thread joined.";
	
	/**
	 * Set the input file to be used when a matching file is found for the editor part. The initialization 
	 * of remote device is done by the controller. While no file is set, the controller has no project context.
	 * @param inputFile The file used or to be used with the editor <em>null</em> means that no file being used.
	 */
	void setInputFile(IFile inputFile);
	
	/**
	 * Equivalent of method requestGoArmedFromGUI() for model
	 * Request to arm the trigger for the configuration (go rearmed) when it is
	 * automatically done from the backing model (restart rearn after download)
	 */
	void requestArmTrigger();
	
	/**
	 * Equivalent of method requestClearConfigurationFromGUI() for model
	 * Request to cancel the acquisition HW configuration
	 */
	void requestClearConfiguration();

	/**
	 * Equivalent of method requestStopFromGUI() for model
	 * Request to stop the acquisition in the oscilloscope
	 */
	void requestStop();

	/**
	 * Equivalent of method requestForceFromGUI() for model
	 * Request to force the reading on the oscilloscope
	 */
	void requestForce();

	/**
	 * Retrieves result values of the configurator to update the current editor 
	 * file contents.
	 */
	void saveLocalConfigurationToConfigFile();

	
	/**
	 * Method used to get the root element of the XML data.
	 * @return The object representing the configuration data for the remote device.
	 */
	IOscilloscopeRootConfiguration getXmlDataModel();

	/**
	 * When an update from the remote device state has finished, the GUI must appear in sync. This will stop the
	 * blinker associated to the tab images.
	 */
	void notifyGUIInSync();



	/**
	 *  Select an oscilloscope channel for data acquisition with default sampling time.
	 * @param channelIndex The index of the channel that should be added.
	 */
	void selectChannelForAcquisition(int channelIndex);

	/**
	 * Unselect an oscilloscope channel as an data acquisition one.
	 * @param channelIndex The index of the channel that should be removed.
	 */
	void removeChannelFromAcquisition(int channelIndex);

	/**
	 * Update sampling time of a channel.
	 * @param channelIndex The index of the channel to be updated.
	 * @param selectedSamplingTime The new sampling time to be set.
	 */
	void changeChannelSamplingTime(int channelIndex, float selectedSamplingTime);

	/**
	 * Select an oscilloscope channel as a trigger input, with higher trigger type and default threshold value.
	 * @param channelIndex The index of the channel that should be added.
	 */
	void selectChannelAsTrigger(int channelIndex);

	/**
	 * Unselect an oscilloscope channel as a trigger input channel.
	 * @param channelIndex The index of the channel that should be removed.
	 */
	void removeChannelAsTrigger(int channelIndex);

	/**
	 * Update trigger type for the selected channel.
	 * @param channelIndex The index of the channel to be updated.
	 * @param triggerType The trigger type to be set for the channel.
	 */
	void updateTriggerTypeForChannel(int channelIndex, EOscilloscopeTriggerType triggerType);

	/**
	 * Update trigger threshold for the selected channel.
	 * @param channelIndex The index of the channel to be updated.
	 * @param threshold The trigger threshold to be set for the channel.
	 */
	void updateTriggerThresholdForChannel(int channelIndex, String threshold);

	/** 
	 * Get connection state from the remote device as taken from the associated editor.
	 * @return The object containing the connection state.
	 */
	ERemoteDeviceOscilloConfigState getConnectionState();

	/**
	 * Allow the GUI to set the connection state in the remote device.
	 * @param connectionState The state of the remote device to be set by the GUI. 
	 */
	void setConnectionState(ERemoteDeviceOscilloConfigState connectionState);

	/** 
	 * Method to add a listener to changes in the properties of the controller (for instance local changed).
	 * The listener should be added and removed with the corresponding registers of the editor using this controller. 
	 * This should be selectively used.
	 * @param listener The listener for the properties of the contained classes. 
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/** 
	 * Method to remove a listener to changes in the properties of the controller.
	 * @param listener The listener to be removed.
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);

	void changeTriggerPolicy(EOscilloscopeTriggerPolicy triggerPolicy);

	void changePreTriggerTime(float preTriggerTime);

	void changeCaptureTime(float captureTime);

	void changeConfigurationName(String configurationName);

	/** 
	 * Method to change to the GUI the remote ID.
	 * @param remoteId The new remote ID to be set on the corresponding editor part.
	 */
	void changeRemoteID(byte[] remoteId);

	void notifyRawDataRequestError(ERemoteDeviceOscilloConfigRequestsKind requestKind, String errorDetails);

	void changeAutoRearm(boolean autoRearm);

	/**
	 * Gets the state of the automatic re-arm from case when a remote acquisition was started. 
	 * Used to check that the button option coincides with this state.
	 * @return <em>true</em> if the behavior is to auto re-arm for the current configuration.
	 */
	boolean getAutoRearm();

	/**
	 * Sets the option capture in the HW configuration and its GUI button to the specified state.   
	 * @param auto <em>true</em> or <em>false</em> for auto rearming or not.
	 */
	void setAutoRearm(boolean auto);

	/**
	 * Get the input file of the controller.
	 * @return The input file used by the controller.
	 */
	IFile getInputFile();

	/**
	 * For controller methods that may access the GUI the context object will provide a SWT Display. The context
	 * is an object that represents the GUI for the current session and remote device.
	 * @return The controller context where it is running, null for no specified context.
	 */
	Object getContext();

	/**
	 * Requests the GUI to be synchronized with the configuration held by the controller.
	 */
	void requestGUISync();

}
