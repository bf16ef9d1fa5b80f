package eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EConfigCrossCheckLevel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelRemoteIndexVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeXMLVisitorsService;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicatorRequest;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeDecoderService;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeTimingEstimation;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeTimingSingleChannel;
import eu.veltanix.xltp.DeviceCommunication.IDigScopeCapabilities;
import eu.veltanix.xltp.Oscilloscope.configuration.IOscilloscopeConfigurationManager;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigRequestsKind;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigState;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigRequest;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.net.URI;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;

/**
 * Base model for a remote digital scope configuration. It keeps the HMI configuration, mirrors
 * edits to the device through the communicator and returns follow-up requests; null means nothing
 * further is needed.
 */
public abstract class RemoteDeviceOscilloConfigModel extends Thread  {

	protected Logger logger;
	protected ERemoteDeviceOscilloConfigState currentState;
	protected ERemoteDeviceOscilloConfigState nextState;
    protected IOscilloscopeRootConfiguration currentConfiguration;
    @Inject
    protected IEventBroker eventBroker;
    @Inject
    private IDigitalScopeCommunicationProvider digScopeCommunicator;
    @Inject
    private IOscilloscopeConfigFilesService configFileService;
    @Inject
    private IOscilloscopeXMLVisitorsService visitorService;
    @Inject
    private IDigitalScopeDecoderService dataDecoder;
    @Inject
    private IDigScopeXMLManager digitalscopeXMLModelManager;
    @Inject
    private IOscilloscopeConfigurationManager configManager;
    @Inject
    private IXltpProjectPreferences projectPreferencesService;
    // Progress Data
    protected PropertyChangeSupport pcs;
    protected int progressValue;
    protected int progressTotal;
    protected int progressPercentage;
    protected boolean autoRearm;
    protected IFile dataFile;
    protected IProject project;
    /**
     * This is replaced by changeRemoteID and reread from preferences on registration. Every device
     * request is built with it.
     */
    protected byte[] remoteID;
    private PropertyChangeListener configModelListener;

    public RemoteDeviceOscilloConfigModel(IProject project)
    {
    	this.project = project;
    	logger = Logger.getGlobal();
		// The listener is created here so that it exists before loadDataModel attaches it.
		// Injected fields are not yet set while the constructor runs.
		initializeConfigModelListener();
    }
    
    @PostConstruct
    public void remoteDeviceOscilloConfigModelPostConstruct()
    {

    }
    
    @PreDestroy
    public void remoteDeviceOscilloConfigModelPreDestroy()
    {
    	currentConfiguration.removePropertyChangeListener(configModelListener);
    }
    
	private void initializeConfigModelListener() {
    	configModelListener = new  PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				// Edits to these configuration properties drop the stored save time. Connection
				// state and auto re-arm changes are forwarded to the broker instead.
				if (propertyName.equals("configurationName") || (propertyName.equals("acquisitionSelected")) ||
						(propertyName.equals("triggerSelected")) || (propertyName.equals("samplingTime")) ||
						(propertyName.equals("triggerThreshold")) || (propertyName.equals("triggerType")) ||
						(propertyName.equals("triggerPolicy")) || (propertyName.equals("captureTime")) ||
						(propertyName.equals("preTriggerTime")))
				{
					invalidateConfigSaveTime();
				}
				else
				{
					if (propertyName.equals("connectionState"))
					{
						postConnectionStateToBroker();
					}
					else
					{
						if (propertyName.equals("autoRearm"))
						{
							postAutoRearmToBroker();
						}
					}
				}
			}
    		
    	};
	}
    
    protected void postAutoRearmToBroker()
    {
    	// Nothing is posted without a data file, because the file URI is what identifies the
    	// receiving waveform view.
    	if (dataFile != null)
    	{
	    	Map<String,Object> eventContent = new HashMap<String,Object>();
	    	eventContent.put("CONFIG_DATA_URI", dataFile.getLocationURI());
	    	eventContent.put("AUTO_REARM", autoRearm);
			eventBroker.post("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/WAVEFORMS_GUI",eventContent);
    	}
    }
    
    protected void postConnectionStateToBroker()
    {
    	if (dataFile != null)
    	{
	    	Map<String,Object> eventContent = new HashMap<String,Object>();
	    	eventContent.put("CONFIG_DATA_URI", dataFile.getLocationURI());
	    	eventContent.put("CONNECTION_STATE", getConnectionState());
			eventBroker.post("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/WAVEFORMS_GUI",eventContent);
    	}
    }
    
    protected void postUpdateGUIMessageToBroker()
    {
		Map<String,Object> eventContent = new HashMap<String,Object>();
		eventContent.put("SELECTED_PROJECT", project);
		eventBroker.post("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/OSCILLO_CONFIG_GUI_UPDATE",eventContent);
    }
    
    private void postStartAcquisitionErrorMessageToBroker()
    {
    	String message = "Error while starting acquisition.\nHave a look on Log for details.";
    	
    	Map<String,Object> eventContent = new HashMap<String,Object>();
    	eventContent.put("SELECTED_PROJECT", project);
    	eventContent.put("ERROR_MESSAGE", message);
    	eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE",eventContent);
    }
    
	/**
     * Stop acquisition request.
     * 
     * Clears HMI autoarm condition, clear remote scope configuration deleting all channels and triggers, override previous state on remote device.
     * 
     * @return Null, this request will be completed internally.
     */
    protected IRemoteDeviceOscilloConfigRequest stopDAQ()
    {
    	// Auto re-arm is disabled first, so a later entry into ready state returns no ARM_TRIGGER
    	// request.
    	setAutoRearm(false);
    	clearRemoteConfigurationConfig();
    	// After clearing, the channels, triggers and parameters of the HMI configuration are
    	// written back to the device.
    	overrideRemoteConfiguration();
    	
    	return null;
    }

    /**
     * Change HMI input file.
     * 
     * The new input file is assigned to HMI model. Remote configuration is cleared when in ready state and the remote device is un-registered.
     * 
     * @param dataFile File with new input configuration.
     * @return New unregister remote device.
     */
    protected IRemoteDeviceOscilloConfigRequest changeInputFile(IFile dataFile)
    {
    	this.dataFile = dataFile;
    	// The remote configuration is cleared only in READY state, and this happens before
    	// unregistering, while the old remote ID is still registered.
    	if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
    		requestRemoteConfigClear();
    	}

    	IRemoteDeviceOscilloConfigRequest result = unregisterRemoteDevice();
    	
    	return result;
    }
    
    /**
     * Refresh HMI model and refresh GUI after a model change.
     *
     * @return New request signalling GUI out of sync.
     */    
    protected IRemoteDeviceOscilloConfigRequest loadDataModel()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;
    	IOscilloscopeRootConfiguration newConfig = null;
    	
		if (currentConfiguration != null)
		{
			// The listener is detached from the old configuration so that its events no longer
			// reach this model.
			currentConfiguration.removePropertyChangeListener(configModelListener);
			currentConfiguration = null;
		}
		
		// The previous configuration was dropped just above, so a fresh one is always created here
		// and the listener is attached to it.
		if ((currentConfiguration == null) || (dataFile == null)) {
			currentConfiguration = configFileService.createNewOscilloscopeConfiguration(project);
			currentConfiguration.addPropertyChangeListener(configModelListener);
		}

		if (null != dataFile) {
			// File content is imported only from an existing regular file. Otherwise the fresh
			// configuration is kept as created.
			if (dataFile.exists() && (dataFile.getType() == IResource.FILE))
			{
				newConfig = configFileService.getConfigurationFromFile(dataFile);
				if (newConfig != null)
				{
					configManager.importConfiguration(newConfig, currentConfiguration);
				}	
			}
		}
		
		// A GUI_OUT_OF_SYNC request is always returned, whether or not a file was read.
		result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.GUI_OUT_OF_SYNC);
		
		return result;
    }
    
    /**
     * Getter for connection state property.
     * 
     * @return Remote state value.
     */
    public ERemoteDeviceOscilloConfigState getConnectionState()
    {
        return currentState;
    }

    /**
     * Setter for connection state property.
     * 
     * @param newState New state assigned to "connectionState" property.
     */
    public void setConnectionState(ERemoteDeviceOscilloConfigState newState)
    {
    	// The event is built before the field is overwritten so that it carries the old state.
    	// PropertyChangeSupport drops events whose old and new values are equal and non-null.
    	PropertyChangeEvent event = new PropertyChangeEvent(this, "connectionState", currentState, newState);
    	currentState = newState;
    	pcs.firePropertyChange(event);
		postConnectionStateToBroker();
    }

    /**
     * Getter for "ProgressValue" property.
     * 
     * @return Current progress value.
     */
    public int getProgressValue()
    {
        return progressValue;
    }

    /**
     * Setter for "ProgressValue" property.
     * 
     * @param progressValue New value assigned to "ProgressValue" property.
     */
    public void setProgressValue(int progressValue)
    {
    	// The event is created before assignment to capture the previous value; setting the same
    	// value fires nothing.
    	PropertyChangeEvent event = new PropertyChangeEvent(this, "progressValue", this.progressValue, progressValue);
    	this.progressValue = progressValue;
    	pcs.firePropertyChange(event);
    }

    /**
     * Getter for "ProgressTotal" property.
     * 
     * @return Total progress value.
     */
    public int getProgressTotal()
    {
        return progressTotal;
    }

    /**
     * Setter for "ProgressTotal" property.
     * 
     * @param progressTotal New value assigned to "ProgressTotal" property.
     */
    public void setProgressTotal(int progressTotal)
    {
    	PropertyChangeEvent event = new PropertyChangeEvent(this, "progressTotal", this.progressTotal, progressTotal);
        this.progressTotal = progressTotal;
    	pcs.firePropertyChange(event);
    }

    /**
     * Getter for "ProgressPercentage" property.
     * 
     * @return Computed progress percentage value, basing on ProgressValue and ProgressTotal.
     */
    public int getProgressPercentage()
    {
        return progressPercentage;
    }

    /**
     * Setter for "ProgressPercentage" property.
     * 
     * @param progressPercentage New value assigned to ProgressPercentage property.
     */
    public void setProgressPercentage(int progressPercentage)
    {
    	PropertyChangeEvent event = new PropertyChangeEvent(this, "progressPercentage", this.progressPercentage, progressPercentage);
    	this.progressPercentage = progressPercentage;
    	pcs.firePropertyChange(event);
    }
    
    /**
     * Getter for "AutoRearm" property.
     * 
     * @return True is auto re-arm is active, false if disabled.
     */
    public boolean getAutoRearm()
    {
    	return autoRearm;
    }
    
    /**
     * Setter for "AutoRearm" property.
     * 
     * @param autoRearm Control value, if true (enabled) acquisition will be re-triggered, if false (disabled) acquisition will be stopped.
     */
    public void setAutoRearm(boolean autoRearm)
    {
    	PropertyChangeEvent event = new PropertyChangeEvent(this, "autoRearm", this.autoRearm, autoRearm);
    	this.autoRearm = autoRearm;
    	pcs.firePropertyChange(event);
    	postAutoRearmToBroker();
    }

    /**
     * Trigger Policy update.
     * 
     * @param triggerPolicy New Trigger Policy.
     */
    protected void setTriggerPolicy(EOscilloscopeTriggerPolicy triggerPolicy)
    {
    	// The local configuration is updated first and the full parameter set is then sent. A
    	// refusal by the device is only logged, and the local value stays.
    	currentConfiguration.getDaqConfiguration().setTriggerPolicy(triggerPolicy);
    	setScopeParameters(false);
    }
    
    /**
     * Pre-Trigger Time update.
     * 
     * @param preTriggerTime New Pre-Trigger Time.
     */
    protected void setPreTriggerTime(float preTriggerTime)
    {
    	currentConfiguration.getDaqConfiguration().setPreTriggerTime(preTriggerTime);
    	setScopeParameters(false);
    }

    /**
     * Capture Time update.
     * 
     * @param captureTime New Capture Time.
     */
    protected void setCaptureTime(float captureTime)
    {
    	currentConfiguration.getDaqConfiguration().setCaptureTime(captureTime);
    	setScopeParameters(false);
    }
    
    /**
     * Finds a selectable channel in model basing on provided remote index.
     * 
     * @param remoteIndex Index of target channel to find.
     * @return Channel object.
     */
    private IOscilloscopeSelectableChannel findChannelByRemoteIndex(int remoteIndex)
    {
    	IOscilloscopeConfigModelRemoteIndexVisitor visitor = visitorService.getRemoteIndexVisitor(remoteIndex);
    	currentConfiguration.accept(visitor);
    	return visitor.getVisitResult();
    }
    
    /**
     * Overridable method: communication startup routine.
     * 
     * @return null.
     */
    protected IRemoteDeviceOscilloConfigRequest tryConnectRemoteDevice()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;

    	return result;
    }    
    
    /**
     * Tries to register remote device.
     * 
     * @return request indicating if registration was obtained or target remote ID is invalid. 
     */
    protected IRemoteDeviceOscilloConfigRequest requestDeviceRegistration()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;
    	
    	// The ID is reread from project preferences on every registration, replacing any value set
    	// earlier by changeRemoteID.
    	remoteID = projectPreferencesService.getRemoteIDByteArray(project);
    	if (isValidRemoteID())
    	{
    		// If the ID is valid but the device refuses registration, the result stays null.
    		// INVALID_REMOTE_ID is returned only for an invalid ID.
    		if (digScopeCommunicator.registerDevice(new DigitalScopeCommunicatorRequest(remoteID))) {
    			result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.REGISTERED);
    		}
    	}
    	else
    	{
			result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.INVALID_REMOTE_ID);
    	}
    	
    	return result;
    }
    
    /**
     * Verify if remote ID bytes are valid.
     * 
     * Verifies if remote ID is set to zero in each of byte.
     * 
     * @return True is remote ID is valid, false otherwise.
     */
    protected boolean isValidRemoteID()
    {
    	// Only null and the 16-byte all-zero array are rejected. Arrays.equals also compares
    	// lengths, so an array of any other length passes.
    	if ((remoteID != null) && (!Arrays.equals(remoteID, new byte[16])))
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Overridable Method: user trigger start.
     */
    protected IRemoteDeviceOscilloConfigRequest armTrigger()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;

    	if (!armTrigger(false)) {
    		result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.READY_STATE);
    	}
    	
    	return result;
    }
    
    /**
     * Overridable Method: forced trigger start.
     */
    protected IRemoteDeviceOscilloConfigRequest forceTrigger()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;

    	if (!armTrigger(true)) {
    		result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.READY_STATE);
    	}
    	
    	return result;
    }    
    
    /**
     * Sets scope capture parameters and starts data acquisition.
     * 
     * DAQ Configuration Data (Capture Time, Pre-Trigger Time) are set. Scope trigger is started.
     * 
     * If process is not successful auto re-arm is disabled, an error message is sent to bus and a warning is logged.
     * 
     * @param force Indicates if force Immediate trigger policy set on device. 
     * @return true if request was successful, false otherwise.
     */
    private boolean armTrigger(boolean force)
    {
    	boolean result = setScopeParameters(force);

    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);
    	// Arming is attempted only if the parameters were accepted; the && short-circuits the arm
    	// call otherwise.
    	if ((result) && (!digScopeCommunicator.armTrigger(newRequest)))
    	{
    		result = false;
    		
        	String finalMessage = "Digital Scope: Error trying to arm trigger";
        	finalMessage = finalMessage+" Command completed with error: "+newRequest.getMessage();
        	logger.warning(finalMessage);
    	}
    	
    	// On any failure auto re-arm is turned off. This way readyStateChange does not immediately
    	// return ARM_TRIGGER again for a trigger that cannot be armed.
    	if (!result)
    	{
    		setAutoRearm(false);
    		postStartAcquisitionErrorMessageToBroker();
    	}

    	return result;
    }    
    
    /**
     * Set trigger parameters on remote device.
     * 
     * @param force Indicates if force Immediate trigger policy set on device.
     * @return true if request was successful, false otherwise. 
     */
    private boolean setScopeParameters(boolean force)
    {
    	IOscilloscopeDAQConfiguration daqConfig = currentConfiguration.getDaqConfiguration();
		// Forcing changes only the policy sent to the device (ALWAYS). The policy stored in the
		// DAQ configuration stays as it was.
		EOscilloscopeTriggerPolicy policy = (force) ? EOscilloscopeTriggerPolicy.ALWAYS :  daqConfig.getTriggerPolicy();
		float captureTime = daqConfig.getCaptureTime();
		float preTrigger = daqConfig.getPreTriggerTime();
		
    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);
		newRequest.setCaptureTime(captureTime);
		newRequest.setPreTriggerTime(preTrigger);
		newRequest.setTriggerPolicyFiller(policy.getFillerValue());
		
		boolean result = digScopeCommunicator.setScopeParameters(newRequest);
    	if (!result)
    	{
    		String finalMessage = "Digital Scope: Error trying to set scope parameters";
    		finalMessage = finalMessage+" Command completed with error: "+newRequest.getMessage();
    		logger.warning(finalMessage);
    	}
    	
    	return result;
    }
    
    /**
     * Clear remote device configuration.
     * 
     * @return null request for internal processing.
     */
    protected IRemoteDeviceOscilloConfigRequest clearRemoteConfigurationConfig()
    {
    	requestRemoteConfigClear();
		
    	return null;
    }

	/**
	 * Non overridable: Clear Remote Digital Scope Configuration.
	 */
    private void requestRemoteConfigClear()
    {
    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);
    	digScopeCommunicator.cancelConfiguration(newRequest);
    }
    
    /**
     * Overridable Method: connected state change.
     * 
     * Reads remote signature from remote device.
     * 
     * If signature mismatches Parameter Table signature a PARAM_TABLE_MISMATCH request will be generated.
     * 
     * Otherwise a remote configuration download is automatically requested.
     * 
     * @return Request concerning parameter table matching, remote configuration download (for matching signatures) or null.
     */
    protected IRemoteDeviceOscilloConfigRequest connectedStateChange()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;
    	String message = null;
    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);    	
    	if (digScopeCommunicator.getRemoteSignature(newRequest))
    	{
    		// Match Signature
    		String paramTableID = currentConfiguration.getModelIdentifier().getParamTableIdentifier().toUpperCase();
    		// The local identifier is upper-cased and the remote signature is compared as
    		// received, so a match needs the device to report it in upper case.
    		if (paramTableID.equals(newRequest.getRemoteSignature()))
    		{
    			result = requestRemoteConfig();
    		}
    		else
    		{
    			result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.PARAM_TABLE_MISMATCH);
    		}
    	}
    	else
    	{
    		// A failed signature read returns null and only logs a warning.
    		message = "Digital Scope: Error trying to get remote signature";
    	}
    	if (message != null)
    	{
    		String finalMessage = message;
    		finalMessage = finalMessage+" Command completed with error: "+newRequest.getMessage();
    		logger.warning(finalMessage);
    	}
    	
    	return result;
    }
    
    /**
     * Retrieves remote device capabilities and allocates them on HMI model.
     * 
     * Request is terminated internally.
     * 
     * @return Always null (no futher action required from application to complete processing).
     */
    protected IRemoteDeviceOscilloConfigRequest requestRemoteCapabilities()
    {
    	String message = null;
    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);    	
    	// On success the five capability values replace the DAQ limits. On failure the
    	// configuration is left unchanged.
    	if (digScopeCommunicator.getRemoteCapabilities(newRequest))
    	{
    		IDigScopeCapabilities capabilities = newRequest.getCapabilities();
    		IOscilloscopeDAQConfiguration daqConfig = currentConfiguration.getDaqConfiguration();
    		daqConfig.setMaxChannels(capabilities.getMaxChannels());
    		daqConfig.setMaxTriggers(capabilities.getMaxTriggers());
    		daqConfig.setTimeBase(capabilities.getTimeBase());
    		daqConfig.setBaseSampleSize(capabilities.getBaseSampleSize());
    		daqConfig.setBufferSize(capabilities.getBufferSize());
    	}
    	else
    	{
    		message = "Digital Scope: Error trying to get remote device capabilities";
    	}
    	if (message != null)
    	{
    		String finalMessage = message;
    		finalMessage = finalMessage+" Command completed with error: "+newRequest.getMessage();
    		logger.warning(finalMessage);
    	}
    	
    	return null;
    }
	
    /**
     * Request for remote digital scope configuration download
     * 
     * Request for Configuration Data using a dedicated thread for data transfer.
     * 
     * @return New request with a request configuration thread.
     */
    protected IRemoteDeviceOscilloConfigRequest requestRemoteConfig()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;
    	
    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);
    	RemoteDeviceOscilloscopeDataDownloadRequestThread requestThread = new RemoteDeviceOscilloscopeDataDownloadRequestThread(newRequest, true);
    	result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.WAIT_DATA,requestThread);
    	
    	return result;
    }
    
    /**
     * Valid state change.
     * 
     * Perform Acquisition data and configuration download. 
     * 
     * @return New request with a download thread. 
     */
    protected IRemoteDeviceOscilloConfigRequest validStateChange()
    {
    	IRemoteDeviceOscilloConfigRequest result = null;
    	
    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);
    	// This differs from requestRemoteConfig only in the boolean passed to the download thread.
    	RemoteDeviceOscilloscopeDataDownloadRequestThread requestThread = new RemoteDeviceOscilloscopeDataDownloadRequestThread(newRequest, false);
    	result = new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.WAIT_DATA,requestThread);
    	
    	return result;
    }

    /**
     * De-register remote serial device (only if remote ID is valid).
     * 
     * @return A request on un-registered device states.
     */
    protected IRemoteDeviceOscilloConfigRequest unregisterRemoteDevice()
    {
    	if (isValidRemoteID())
    	{
	    	IDigitalScopeCommunicatorRequest newRequest = new DigitalScopeCommunicatorRequest(remoteID);
	    	digScopeCommunicator.unregisterDevice(newRequest);
    	}
    	
    	// UNREGISTERED is returned even when the ID was invalid and no unregister call was made.
    	return new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.UNREGISTERED);
    }
    
    /**
     * Process data returned by remote environment.
     * 
     * During this process timings are assigned to I/O Table Entries setted up for data acquisition. 
     * If some channels are returned by timing estimation but they are not set up in HMI DAQ configuration a warning message is logged and estimation is ignored for them.
     * Capture Time is also set in DAQ Configuration. If actual Capture Time is greater than new estimation it is automatically reset at maximum available.
     * 
     * @param estimation Timing estimation received from remote environment.
     */
    protected IRemoteDeviceOscilloConfigRequest processTimingEstimation(IDigitalScopeTimingEstimation estimation)
    {
    	String channelsInfo = "";
    	IDigitalScopeTimingSingleChannel[] channelsTimings = estimation.getChannelsList();
    	// The loop trusts getChannelsCount(), which must not exceed the length of the returned
    	// array.
    	for (int index=0; index < estimation.getChannelsCount(); index++)
    	{
    		IDigitalScopeTimingSingleChannel currentChannel = channelsTimings[index];
    		int remoteIndex = currentChannel.getRemoteIndex();
    		IOscilloscopeSelectableChannel modelChannel = findChannelByRemoteIndex(remoteIndex);
    		if (modelChannel != null)
    		{
    			modelChannel.setMaxSamplingTime(currentChannel.getSamplingTime());
    		}
    		else
    		{
    			logger.warning("Impossible to find item with remote index "+remoteIndex+" in current Model");
    		}
    		// Channels not found in the model are still listed in the info log below.
    		channelsInfo = channelsInfo+"Channel: "+currentChannel.getRemoteIndex()+" Sampling Time: "+currentChannel.getSamplingTime()+"\n"; 
    	}
    	
    	IOscilloscopeDAQConfiguration daqConfig = currentConfiguration.getDaqConfiguration();
    	float estimatedMaxCapture = estimation.getMaxCaptureTime();
    	// The maximum is stored before clamping, so the limit is in place even when the capture
    	// time is left untouched.
    	daqConfig.setMaxCaptureTime(estimatedMaxCapture);
    	// A capture time of zero or less, or one above the new maximum, is replaced by the
    	// maximum. Example: with a maximum of 2.5, both 0 and 3.0 become 2.5, and 1.0 stays 1.0.
    	if ((daqConfig.getCaptureTime() <= 0) || (daqConfig.getCaptureTime() > estimatedMaxCapture))
    	{
    		daqConfig.setCaptureTime(estimatedMaxCapture);
    	}
    	
    	logger.info("Timing estimation: \n"+"Capture time: "+estimation.getMaxCaptureTime()+"\n"+"Number of Channels: "+estimation.getChannelsCount()+"\n"+channelsInfo);

    	return null;
    }
    
    /**
     * Overridable Method: running state entry.
     * 
     * @return null.
     */
    protected IRemoteDeviceOscilloConfigRequest runningStateChange()
    {
    	return null;
    }
    
    public abstract void requestArmTrigger();
    
    /**
     * Overridable Method: ready state entry.
     * 
     * Automatically arm trigger if auto-rearm option is selected.
     * 
     * @returns Re-Arm trigger request (if auto rearm) or null (otherwise).
     */
    protected IRemoteDeviceOscilloConfigRequest readyStateChange()
    {
    	// In a Ready State we must be ready to send ARM or FORCE Trigger command.
    	return (autoRearm) ? new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.ARM_TRIGGER) : null;
    }    
    
    /**
     * Process a progress data message sent during WAIT_DATA Thread request processing.
     * 
     * Progress values are set on properties notified through the PropertyChangeSupport object.
     * 
     * @param progressData Progress data as Integer Array (0:current,1:total).
     * @return null, generates no request.
     */
    protected IRemoteDeviceOscilloConfigRequest manageProgressData(int[] progressData)
    {
    	// The array must hold at least two elements, current then total; a shorter one throws
    	// ArrayIndexOutOfBoundsException.
    	setProgressValue(progressData[0]);
    	setProgressTotal(progressData[1]);
    	setProgressPercentage(computePercentage(progressData[0], progressData[1]));
    	
    	return null;
    }

    /**
     * Overridable Method: invoked as response to a "DISCONNECTED" state change. 
     * 
     * @return null.
     */
    protected IRemoteDeviceOscilloConfigRequest disconnectedStateChange()
    {
    	return null;
    }
    
    /**
     * Overridable Method: armed state entry.
     * 
     * @return null.
     */
    protected IRemoteDeviceOscilloConfigRequest armedStateChange()
    {
    	return null;
    }
    
    /**
     * Change acquisition parameters for a remote scope channel.
     * 
     * In case of failure, a warning is logged.
     * 
     * @param remoteIndex Remote channel index.
     * @param newStatus Indicates if acquisition channel must be enabled (true) or disabled (false).
     */
    protected void changeChannelForAcquisition(int remoteIndex, boolean newStatus)
    {
    	IOscilloscopeSelectableChannel channelModel = findChannelByRemoteIndex(remoteIndex);
    	if (channelModel != null)
    	{
    		if (newStatus)
    		{
    			enableAcquisitionForChannel(channelModel);
    		}
    		else
    		{
    			disableAcquisitionForChannel(channelModel);
    		}
    	}
    }

	private void enableAcquisitionForChannel(IOscilloscopeSelectableChannel channelModel) {
		IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
		channelChangeRequest.setChannelIndex(channelModel.getRemoteIndex());
		float samplingTime = channelModel.getSamplingTime();
		float timeBase = currentConfiguration.getDaqConfiguration().getTimeBase();
		// The period sent to the device is never below the device time base. Example: a time base
		// of 0.001 raises a sampling time of 0.0002 to 0.001. The raised value is also written to
		// the model.
		if (samplingTime < timeBase)
		{
			samplingTime = timeBase;
		}
		channelChangeRequest.setPeriod(samplingTime);
		// Setup remote channel list
		boolean operationResult = digScopeCommunicator.addChannel(channelChangeRequest);
		// The local model is changed only after the device has accepted the channel.
		if (operationResult)
		{
			// Setup local model
			channelModel.setAcquisitionSelected(true);
			channelModel.setSamplingTime(samplingTime);
		}
		else
		{
		    int progResult = channelChangeRequest.getProgResult();
		    // Only a failed add whose progResult is 15 is retried as a modify of the same channel;
		    // any other result is just logged and the local model stays unchanged.
		    if (progResult == 15)
		    {
		    	modifyAcquisitionForChannel(channelModel);
		    }
		    else
		    {
		    	String message = "Digital Scope: Error adding channel for data acquisition";
		    	message = message+" for channel "+channelModel.getRemoteIndex()+" Command completed with error: ";
		    	message = message+channelChangeRequest.getMessage();
		    	logger.warning(message);
		    }		    	
		}
	}

	private void modifyAcquisitionForChannel(IOscilloscopeSelectableChannel channelModel) {
		IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
		channelChangeRequest.setChannelIndex(channelModel.getRemoteIndex());
		float samplingTime = channelModel.getSamplingTime();
		float timeBase = currentConfiguration.getDaqConfiguration().getTimeBase();
		if (samplingTime < timeBase)
		{
			samplingTime = timeBase;
		}
		channelChangeRequest.setPeriod(samplingTime);
		
		boolean operationResult = digScopeCommunicator.modifyChannel(channelChangeRequest);
		if (operationResult)
		{
			// Setup local model
			channelModel.setAcquisitionSelected(true);
			channelModel.setSamplingTime(samplingTime);
		}
		else
		{
	    	String message = "Digital Scope: Error adding channel for data acquisition";
	    	message = message+" for channel "+channelModel.getRemoteIndex()+" Command completed with error: ";
	    	message = message+channelChangeRequest.getMessage();
	    	logger.warning(message);
		}
	}

	private void disableAcquisitionForChannel(IOscilloscopeSelectableChannel channelModel) {
		IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
		channelChangeRequest.setChannelIndex(channelModel.getRemoteIndex());
		
		boolean operationResult = digScopeCommunicator.removeChannel(channelChangeRequest);
		if (operationResult)
		{
			// Setup local model
			channelModel.setAcquisitionSelected(false);
		}
		else
		{
	    	String message = "Digital Scope: Error removing channel for data acquisition";
	    	message = message+" for channel "+channelModel.getRemoteIndex()+" Command completed with error: ";
	    	message = message+channelChangeRequest.getMessage();
	    	logger.warning(message);
		}
	}
    
    /**
     * Change trigger options for a remote scope channel.
     * 
     * In case of failure, a warning is logged.
     * 
     * @param remoteIndex Remote channel index.
     * @param newStatus Indicates if trigger channel must be enabled (true) or disabled (false).
     */
    protected void changeChannelForTrigger(int remoteIndex, boolean newStatus)
    {
    	IOscilloscopeSelectableChannel channelModel = findChannelByRemoteIndex(remoteIndex);
    	if (channelModel != null)
    	{
    		if (newStatus)
    		{
    			enableTriggerForChannel(channelModel);
    		}
    		else
    		{
    			disableTriggerForChannel(channelModel);
    		}
    	}
    }
    
	private void enableTriggerForChannel(IOscilloscopeSelectableChannel channelModel) {
		boolean operationResult = false;
		IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
		channelChangeRequest.setChannelIndex(channelModel.getRemoteIndex());
    	String triggerThreshold = channelModel.getTriggerThreshold();
    	EOscilloscopeTriggerType triggerType = channelModel.getTriggerType();
    	
    	try
    	{
    		// A missing threshold is sent as "0" and a missing type as RISE. On success these
    		// defaults are written back to the model.
    		if ((triggerThreshold == null) || (triggerThreshold.isEmpty())) {
    			triggerThreshold = "0";
    		}
    		if (triggerType == null) {
    			triggerType = EOscilloscopeTriggerType.RISE;
    		}
    		
    		byte[] triggerThresholdBinaryValue = channelModel.convertTriggerThresholdValueToBinaryFormat(triggerThreshold);
    		channelChangeRequest.setTriggerThreshold(triggerThresholdBinaryValue);
    		channelChangeRequest.setTriggerType(triggerType.getTriggerValue());
    		operationResult = digScopeCommunicator.addTrigger(channelChangeRequest);
    	}
    	catch (NumberFormatException | ArithmeticException e)
    	{
    		channelChangeRequest.setMessage("Invalid trigger threshold value for channel "+channelModel.getRemoteIndex());
    	}
    	
    	if (operationResult)
    	{
    		channelModel.setTriggerSelected(true);
    		channelModel.setTriggerType(triggerType);
    		channelModel.setTriggerThreshold(triggerThreshold);
    	}
    	else
    	{
        	String message = "Digital Scope: Error adding channel as trigger";
        	message = message+" for channel "+channelModel.getRemoteIndex()+" Command completed with error: ";
        	message = message+channelChangeRequest.getMessage();
        	logger.warning(message);
    	}
	}
	
	private void disableTriggerForChannel(IOscilloscopeSelectableChannel channelModel) {
		boolean operationResult = false;
		IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
		channelChangeRequest.setChannelIndex(channelModel.getRemoteIndex());
		operationResult = digScopeCommunicator.removeTrigger(channelChangeRequest);

		if (operationResult)
    	{
    		channelModel.setTriggerSelected(false);
    	}
    	else
    	{
        	String message = "Digital Scope: Error removing channel as trigger";
        	message = message+" for channel "+channelModel.getRemoteIndex()+" Command completed with error: ";
        	message = message+channelChangeRequest.getMessage();
        	logger.warning(message);
    	}
	}
	
    /**
     * Change trigger type for a remote scope channel.
     * 
     * In case of failure, a warning is logged.
     * 
     * @param remoteIndex Remote channel index.
     * @param newTriggerType New trigger type for target channel.
     */
    protected void changeTriggerType(int remoteIndex, EOscilloscopeTriggerType newTriggerType) {
    	IOscilloscopeSelectableChannel channelModel = findChannelByRemoteIndex(remoteIndex);
    	if (channelModel != null)
    	{
			IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
			channelChangeRequest.setChannelIndex(remoteIndex);
	    	String triggerThreshold = channelModel.getTriggerThreshold();
	    	boolean operationResult = false;
	    	
	    	try
	    	{
	    		// The current threshold is sent again with the new type, with "0" used when none
	    		// is set. Only the type is stored in the model.
	    		if ((triggerThreshold == null) || (triggerThreshold.isEmpty())) {
	    			triggerThreshold = "0";
	    		}
	    		
	    		byte[] triggerThresholdBinaryValue = channelModel.convertTriggerThresholdValueToBinaryFormat(triggerThreshold);
	    		channelChangeRequest.setTriggerThreshold(triggerThresholdBinaryValue);
	    		channelChangeRequest.setTriggerType(newTriggerType.getTriggerValue());
	    		operationResult = digScopeCommunicator.modifyTrigger(channelChangeRequest);
	    	}
	    	catch (NumberFormatException | ArithmeticException e)
	    	{
	    		channelChangeRequest.setMessage("Invalid trigger threshold value for channel "+remoteIndex);
	    	}
	    	
	    	if (operationResult)
	    	{
	    		channelModel.setTriggerType(newTriggerType);
	    	}
	    	else
	    	{
	        	String message = "Digital Scope: Error modifying trigger channel type";
	        	message = message+" for channel "+remoteIndex+" Command completed with error: ";
	        	message = message+channelChangeRequest.getMessage();
	        	logger.warning(message);
	    	}
    	}
    }

    /**
     * Change trigger threshold value for a remote scope channel.
     * 
     * In case of failure, a warning is logged.
     * 
     * @param remoteIndex Remote channel index.
     * @param newThreshold New trigger threshold for target channel (String format).
     */
    protected void changeTriggerThreshold(int remoteIndex, String newThreshold) {
    	IOscilloscopeSelectableChannel channelModel = findChannelByRemoteIndex(remoteIndex);
    	if (channelModel != null)
    	{
			IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
			channelChangeRequest.setChannelIndex(remoteIndex);
			String oldTriggerThreshold = channelModel.getTriggerThreshold();
			boolean operationResult = false;
			
	    	try
	    	{
	    		// A null or blank threshold sends nothing and ends in the failure branch. A valid
	    		// value is stored stripped.
	    		if ((newThreshold != null) && (!newThreshold.strip().isEmpty()))
	    		{
		    		byte[] newTriggerThresholdBinaryValue = channelModel.convertTriggerThresholdValueToBinaryFormat(newThreshold.strip());
		    		channelChangeRequest.setTriggerThreshold(newTriggerThresholdBinaryValue);		    		
		    		// RISE is used for the request only when the channel has no type; the model's
		    		// type is not changed.
		    		channelChangeRequest.setTriggerType(((channelModel.getTriggerType() != null) ? channelModel.getTriggerType() : EOscilloscopeTriggerType.RISE).getTriggerValue());
		    		operationResult = digScopeCommunicator.modifyTrigger(channelChangeRequest);
	    		}
	    	}
	    	catch (NumberFormatException | ArithmeticException e)
	    	{
	    		// Little trick to force Model and View synch.
	    		if (oldTriggerThreshold != null)
	    		{
	    			// The temporary value is chosen to differ from the old one ("1" when the old
	    			// threshold is "0", otherwise "0"), so restoring the old value is a real
	    			// change that gets notified, and the view falls back from the rejected text.
	    			channelModel.setTriggerThreshold(oldTriggerThreshold.equals("0") ? "1" : "0");
	    			channelModel.setTriggerThreshold(oldTriggerThreshold);
	    		}
				channelChangeRequest.setMessage("Invalid trigger threshold value for channel "+remoteIndex);
	    	}
	    	
	    	if (operationResult)
	    	{
	    		channelModel.setTriggerThreshold(newThreshold.strip());
	    	}
	    	else
	    	{
	        	String message = "Digital Scope: Error modifying trigger channel threshold";
	        	message = message+" for channel "+remoteIndex+" Command completed with error: ";
	        	message = message+channelChangeRequest.getMessage();
	        	logger.warning(message);
	    	}
    	}
    }    
    
    /**
     * Activates acquisition channels on remote environment based on HMI configuration.
     */
    private void setupChannelsToRemote() {
		IOscilloscopeSelectableChannel[] acquisitionSelection = configManager.getAcquisitionSelection(currentConfiguration);
		IOscilloscopeSelectableChannel channelModel;
		for (int index=0; index < acquisitionSelection.length; index++)
		{
			channelModel = acquisitionSelection[index];
			enableAcquisitionForChannel(channelModel);
		}		
	}
	
	/**
	 * Activates trigger channels on remote environment based on HMI configuration.
	 */
    private void setupTriggersToRemote()
    {
		// Each selected trigger goes through enableTriggerForChannel, so missing thresholds and
		// types get the same defaults.
		IOscilloscopeSelectableChannel[] triggerSelection = configManager.getTriggerSelection(currentConfiguration);
		IOscilloscopeSelectableChannel channelModel;
		for (int index=0; index < triggerSelection.length; index++)
		{
			channelModel = triggerSelection[index];
			enableTriggerForChannel(channelModel);
		}
    }

	/**
     * Writes current HMI configuration (channels, triggers and scope parameters) to remote device.
     */
	protected void overrideRemoteConfiguration() {
		// Channels go first, then triggers, then scope parameters. Channels use addChannel here,
		// with the modify fallback.
		setupChannelsToRemote();
		setupTriggersToRemote();
		setScopeParameters(false);
	}

	private void reloadChannelsToRemote() {
		IOscilloscopeSelectableChannel[] acquisitionSelection = configManager.getAcquisitionSelection(currentConfiguration);
		IOscilloscopeSelectableChannel channelModel;
		for (int index=0; index < acquisitionSelection.length; index++)
		{
			channelModel = acquisitionSelection[index];
			modifyAcquisitionForChannel(channelModel);
		}		
	}
	
	/**
	 * Reloads DAQ Remote configuration using current HMI configuration.
	 */
	protected void reloadRemoteConfiguration() {
		// This differs from overrideRemoteConfiguration only in updating channels with
		// modifyChannel instead of adding them.
		reloadChannelsToRemote();
		setupTriggersToRemote();
		setScopeParameters(false);
	}
	
    /**
     * Change acquisition sampling time for a remote scope channel.
     * 
     * In case of failure, a warning is logged.
     * 
     * @param remoteIndex Remote channel index.
     * @param requestData New sampling time.
     */
    protected void changeSamplingTime(int remoteIndex, float requestData)
    {
    	IOscilloscopeSelectableChannel channelModel = findChannelByRemoteIndex(remoteIndex);
    	if (channelModel != null)
    	{
    		float oldValue = channelModel.getSamplingTime();
			IDigitalScopeCommunicatorRequest channelChangeRequest = new DigitalScopeCommunicatorRequest(remoteID);
			channelChangeRequest.setChannelIndex(remoteIndex);
			// The requested period is sent as given; this path does not raise it to the time base.
			channelChangeRequest.setPeriod(requestData);
    		if (digScopeCommunicator.modifyChannel(channelChangeRequest))
    		{
    			// Setup local model
    			channelModel.setSamplingTime(requestData);
    		}
    		else
    		{
    			// Little trick to force Model and View synch.
    			channelModel.setSamplingTime(requestData);
				// The rejected value is set first and then the old one, so the restore is a change
				// from the rejected value and the view is pushed back to the old sampling time.
				channelModel.setSamplingTime(oldValue);
	        	String message = "Digital Scope: Error modifying acquisition channel sampling time";
	        	message = message+" for channel "+remoteIndex+" Command completed with error: ";
	        	message = message+channelChangeRequest.getMessage();
	        	logger.warning(message);
    		}
    	}
    }
	
    /**
     * Decode raw XML data received from remote device with attached signature.
     * 
     * @param inputBuffer XML data received signed from remote device.
     */
	private IDigitalScopeRoot decodeRemoteXMLBuffer(byte[] inputBuffer)
    {
		IDigitalScopeRoot result = null;
	    InputStream driveConfigurationXML;
		
		// A null or empty buffer yields null, and then no cross-check or save takes place.
		if ((inputBuffer != null) && (inputBuffer.length > 0)) {
			
			//Decode remote XML buffer
			driveConfigurationXML = dataDecoder.decodeXmlData(remoteID, inputBuffer);
			
			// Unmarshall buffer
			if (driveConfigurationXML != null)
			{
				result = digitalscopeXMLModelManager.unmarshallRootFromStream(driveConfigurationXML);
			}
		}
		return result;
	}
    
	private void overrideLocalConfigurationUsingRemoteData(IOscilloscopeRootConfiguration remoteConfigDataModel)
	{
		configManager.importConfiguration(remoteConfigDataModel, currentConfiguration);
	}
    
    private void saveConfigurationToConfigFile(IOscilloscopeRootConfiguration configuration)
    {
    	// The hash is assigned before the file is generated. dataFile then points at the new file,
    	// so later broker events carry its URI.
    	configManager.assignConfigurationHash(configuration);
    	dataFile = configFileService.generateOscilloscopeConfigFile(configuration, project);
	}
    
    private void saveAcquisitionDataToDataFile(IOscilloscopeRootConfiguration configuration, IDigitalScopeRoot dataRoot)
    {
    	configFileService.saveAcquisitionDataToDataFile(project, configuration, dataRoot);
	}
    
    /**
     * When remote configuration xml is ready it is here processed.
     * 
     * A new model is loaded reading and decoding remote configuration data.
     * 
     * Then remote configuration and current local configuration are compared and cross-checked and some actions are performed to keep them in sync.
     * 
     * Data acquired from remote device is saved to an acquisition data file when waiting for data.  
     * 
     * @param rawData XML Data acquired from remote environment.
     * @return Request to clear config (if state is WaitData) or to go to connected state (otherwise).  
     */
    protected IRemoteDeviceOscilloConfigRequest manageReceivedData(byte[] rawData)
    {
    	 // The follow-up kind is fixed from the state on entry: CLEAR_CONFIG in WAIT_DATA,
    	 // CONNECTED_STATE otherwise. It is returned even when the buffer cannot be decoded.
    	 ERemoteDeviceOscilloConfigRequestsKind resultKind = currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA) ? ERemoteDeviceOscilloConfigRequestsKind.CLEAR_CONFIG : ERemoteDeviceOscilloConfigRequestsKind.CONNECTED_STATE;  
    	 IRemoteDeviceOscilloConfigRequest result = new RemoteDeviceOscilloConfigRequest(resultKind);
		 IDigitalScopeRoot configRoot = decodeRemoteXMLBuffer(rawData);
    	 if (configRoot != null)
    	 {
    		// Store remote model.
    		IOscilloscopeRootConfiguration remoteConfigDataModel = configManager.importRemoteDeviceConfiguration(project, configRoot);
    		IOscilloscopeModelIdentifier remoteIdentifier = remoteConfigDataModel.getModelIdentifier();
    		
    		// Cross check configurations
    		EConfigCrossCheckLevel checkLevel = configManager.crossCheckConfigurations(currentConfiguration, remoteConfigDataModel);
    		
    		// Each level decides which side wins. On CONFIG_MATCH data is saved with the local
    		// configuration. OVERRIDE_REMOTE pushes the local setup to the device. OVERRIDE_LOCAL
    		// and MISMATCH import the remote setup locally and then rewrite the device with modify
    		// calls.
    		switch (checkLevel)
    		{
    			case CONFIG_MATCH:
    				if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA)) {
    					IOscilloscopeModelIdentifier currentIdentifier = currentConfiguration.getModelIdentifier(); 
    					// In the matching case an existing acquisition time is kept and only a
    					// missing one is set to now. The override branches below always overwrite
    					// it.
    					if (currentIdentifier.getAcquisitionTime() == null) {
    						currentIdentifier.setAcquisitionTime(ZonedDateTime.now());
    					}
    					saveAcquisitionDataToDataFile(currentConfiguration, configRoot);
    				}
    				break;
        		case OVERRIDE_REMOTE:
        			if (remoteIdentifier.getConfigurationName() == null)
        			{
        				remoteIdentifier.setConfigurationName(project.getName());
        			}
        			overrideRemoteConfiguration();
        			break;
        		case OVERRIDE_LOCAL:
        		case MISMATCH:
		        	// Assign a new configuration name to downloaded configuration
		        	if (remoteIdentifier.getConfigurationName() == null)
		        	{
		        		remoteIdentifier.setConfigurationName(project.getName());
		        	}
		
		        	// Assign current timestamp to downloaded configuration
		        	remoteIdentifier.setAcquisitionTime(ZonedDateTime.now());
		        	
		        	// Override current HMI Configuration using remote configuration.
		        	overrideLocalConfigurationUsingRemoteData(remoteConfigDataModel);

		        	// Save remote data to a brand new file
		      		if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA)) {
		      			// The data is saved with the downloaded model, not with the local
		      			// configuration it was just imported into.
		      			saveAcquisitionDataToDataFile(remoteConfigDataModel, configRoot);
		      		}
		      		
		      		// The remote model has just been imported locally, so channels are updated
		      		// with modify rather than add. Triggers and scope parameters are then sent
		      		// again from the local copy.
		      		reloadRemoteConfiguration();
		      		
        			break;
    			case BOTH_EMPTY:
    				break;
    			default:
    				logger.warning("Digital Scope: Invalid result from remote and local configuration comparison "+checkLevel.name());
    				break;
    		}
            
            // For debug
            String oscilloscopeDump = System.getProperty("eu.veltanix.xltp.oscilloscopeBinaryDump");
            // Dumping is switched on by the system property, and its value is matched against TRUE
            // without regard to case.
            if ((oscilloscopeDump != null) && (oscilloscopeDump.toUpperCase().equals("TRUE")))
            {
            	IOscilloscopeModelIdentifier currentIdentifier = currentConfiguration.getModelIdentifier();
            	String fileName = currentIdentifier.getFileName();
            	if (fileName == null)
            	{
            		// Concatenation turns a null name or time into the text "null". The name is
            		// stored, so later dumps reuse it.
            		fileName = currentIdentifier.getConfigurationName()+currentIdentifier.getAcquisitionTime();
            		currentIdentifier.setFileName(fileName);
            	}
            	dataDecoder.dumpBinaryDataToDisk(rawData, fileName);
            }
    	}

    	 return result;
    }
    
    /**
     * Un-registers remote device and changes remote serial device ID.
     */
    protected IRemoteDeviceOscilloConfigRequest changeRemoteID(Object requestData)
    {
    	IRemoteDeviceOscilloConfigRequest result = null;
    	
    	// A value that is not a byte array changes nothing and returns null. The old ID is
    	// unregistered before it is replaced.
    	if (requestData instanceof byte[]) {
    		result = unregisterRemoteDevice();
    		remoteID = (byte[])requestData;
    	}
    	
    	return result;
    }
    
    /**
     * Removes configuration saving time from current configuration. 
     */
    protected void invalidateConfigSaveTime(){
    	currentConfiguration.getModelIdentifier().setConfigSaveTime(null);
    }
    
    /**
     * Removes data saving time from current configuration. 
     */
    protected void invalidateDataSaveTime()
    {
    	currentConfiguration.getModelIdentifier().setAcquisitionTime(null);
    }
    
    /**
     * Saves HMI configuration model to the configured output file.
     */
    protected void saveConfigModel()
    {
    	saveConfigurationToConfigFile(currentConfiguration);
    }
    
    /**
     * Set a new name on HMI model.
     * 
     * @param newName New configuration name.
     * @return Null, processing is always terminated internally.
     */
    protected IRemoteDeviceOscilloConfigRequest changeModelName(String newName)
    {
    	currentConfiguration.getModelIdentifier().setConfigurationName(newName);
    	return null;
    }
    
    /**
     * Computes percentage value for progress bar
     * 
     * @param currentValue Current progress value.
     * @param totalValue Total progress value.
     * @return Requested percentage value.
     */
    private int computePercentage(int currentValue, int totalValue)
    {
    	int result = 0;
    	
    	// A zero or negative total yields 0, which avoids a division by zero.
    	if (totalValue > 0) {
    		// The product is computed in int before dividing, so a current value above 21,474,836
    		// wraps around. Example: current 37 and total 200 give 3700 / 200 = 18, because
    		// integer division truncates.
    		result = 100 * currentValue;
    		result /= totalValue;
    	}
    	
    	return result;
    }
    
	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_WAVEFORM_GUI_UPDATE(@EventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/WAVEFORMS_GUI_UPDATE_REQ") Event event)
	{
		if (dataFile != null)
		{
			URI eventURI = (URI)event.getProperty("CONFIG_DATA_URI");
			URI dataURI = dataFile.getLocationURI();
			// Only answer requests for this configuration file
			if ((eventURI != null)&&(eventURI.equals(dataURI)))
			{
				postAutoRearmToBroker();
				postConnectionStateToBroker();
			}
		}
	}
}
