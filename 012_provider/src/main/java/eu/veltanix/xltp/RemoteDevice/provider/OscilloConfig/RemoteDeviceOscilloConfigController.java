/*
 * Runs one worker thread that takes requests from a blocking queue and drives the oscilloscope
 * configuration state machine held by the model superclass. Public methods and the two event-bus
 * handlers only enqueue requests, so all model changes happen on the worker thread. For each
 * request the worker computes and publishes the next state, then dispatches on the request kind;
 * the action may return a follow-up request, which is put back at the end of the queue. The
 * @PostConstruct method must run before any work is done: it registers the controller in the
 * context, queues INIT and starts the thread. The @PreDestroy method queues SESSION_ENDED, joins
 * the thread and discards the queue.
 */
package eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeTimingEstimation;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigRequestsKind;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigState;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigRequest;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.osgi.service.event.Event;

public class RemoteDeviceOscilloConfigController extends RemoteDeviceOscilloConfigModel
		implements IRemoteDeviceOscilloConfigController {

	/**
	 * The only hand-off between caller threads and the worker; it is unbounded and is set to null
	 * by stopDataProcessing, after which addDataToProcess drops every request and processPipeData
	 * gets no request.
	 */
	private LinkedBlockingQueue<IRemoteDeviceOscilloConfigRequest> pipeDataToProcess;

	private boolean isRunning;

	/**
	 * Used to publish this controller as IRemoteDeviceOscilloConfigController and to inject
	 * requesters carried by WAIT_DATA requests.
	 */
	@Inject
	private IEclipseContext context;

	public RemoteDeviceOscilloConfigController(IProject project) {
		super(project);
		pcs = new PropertyChangeSupport(this);
		setName("RemoteDeviceOscilloConfigController");
		pipeDataToProcess = new LinkedBlockingQueue<IRemoteDeviceOscilloConfigRequest>();
	}

	@PostConstruct
	public void oscilloConfigControllerPostConstruct() {
		context.set(IRemoteDeviceOscilloConfigController.class, this);
		// The flag must be set before the INIT request is queued, otherwise addDataToProcess would
		// drop it.
		isRunning = true;
		setConnectionState(ERemoteDeviceOscilloConfigState.STATE_INIT);
		// INIT is queued before start(), so it waits in the queue and is the first request the
		// worker takes; handling it queues an INPUT_FILE request with a null file.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.INIT));
		start();
	}

	@PreDestroy
	public void oscilloConfigControllerPreDestroy() {
		// Clearing the flag first makes addDataToProcess drop any request queued from now on,
		// which is why stopDataProcessing puts SESSION_ENDED on the queue directly.
		isRunning = false;
		stopDataProcessing();
		// Removed only after stopDataProcessing has returned, so the worker can still use the
		// context while it handles SESSION_ENDED.
		context.remove(IRemoteDeviceOscilloConfigController.class);
	}

	/**
	 * Listeners go to the PropertyChangeSupport created in the constructor.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	// ** use this run method to run the current thread loop, then call thread join
	// method to synchronize with parent ** /
	@Override
	public void run() {
		// An IOException from one request is logged and the loop goes on with the next request;
		// only the flag or an interrupt ends it.
		while (isRunning) {
			try {
				processPipeData();
			} catch (IOException e) {
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			} catch (InterruptedException e) {
				// take() clears the interrupt status when it throws, so it is set again before the
				// loop is left.
				Thread.currentThread().interrupt();
				isRunning = false;
			}
		}
		Logger.getGlobal().info("");
	}

	private void processPipeData() throws IOException, InterruptedException {
		// Blocks until a request arrives.
		IRemoteDeviceOscilloConfigRequest pipeRequest = pipeDataToProcess != null ? pipeDataToProcess.take() : null;
		if (pipeRequest != null) {
			// The next state is computed and published before dispatch, so the state checks in
			// processStateRequest see the state as it stands after setConnectionState.
			nextState = currentState.nextState(pipeRequest);
			setConnectionState(nextState);
			// A returned request goes to the back of the queue, behind requests already waiting.
			// When the same request comes back, it is retried each time the worker reaches it,
			// until the state lets it act or drops it.
			IRemoteDeviceOscilloConfigRequest newRequest = processStateRequest(pipeRequest);
			if (newRequest != null) {
				addDataToProcess(newRequest);
			}
		}
	}

	/**
	 * Dispatches on the request kind. Most kinds act only in certain states and are otherwise
	 * ignored. The return value is a follow-up request or null.
	 */
	private IRemoteDeviceOscilloConfigRequest processStateRequest(IRemoteDeviceOscilloConfigRequest newRequest) {
		IRemoteDeviceOscilloConfigRequest result = null;
		switch (newRequest.getRequestKind()) {
		case INIT:
			// The follow-up is queued through setInputFile rather than returned, so this case
			// returns null.
			setInputFile(null);
			break;

		case INPUT_FILE:
			// In the listed states the file is loaded. In ARMED the request is dropped. In any
			// other state the same request is returned, so it waits in the queue; for example,
			// INPUT_FILE arriving in STATE_INIT is re-queued until a listed state is reached.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_MODEL_UPDATE)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_DISCONNECTED)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_GUI_OUT_OF_SYNC)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_INVALID_REMOTE_ID)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_PARAM_TABLE_MISMATCH)) {
				// The request data must be an IFile or null; null is what INIT sends.
				IFile dataFile = (IFile) newRequest.getRequestData();
				result = changeInputFile(dataFile);
			} else if (!currentState.equals(ERemoteDeviceOscilloConfigState.STATE_ARMED)) {
				result = newRequest;
			}
			break;

		case GUI_OUT_OF_SYNC:
			// update the GUI from the model
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_GUI_OUT_OF_SYNC)) {
				postUpdateGUIMessageToBroker();
			}
			break;

		case GUI_IN_SYNC:
			// the GUI is in sync again, so register the remote device
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_GUI_IN_SYNC)) {
				// request register device
				result = requestDeviceRegistration();
			}
			break;

		case UNREGISTERED:
			// only proceed to load data model to be sent to the remote device if we are in
			// the STATE_UNREGISTERED state.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_UNREGISTERED)) {
				result = loadDataModel();
			}
			break;

		case SESSION_ENDED:
			// unregister the remote device and terminate the controller loop
			result = unregisterRemoteDevice();
			// The loop stops once this call returns, because run checks the flag before taking the
			// next request.
			isRunning = false;
			break;

		case ARM_TRIGGER:
			// if we are in the ARMED state we can arm the trigger on the remote device
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_ARMED)) {
				result = armTrigger();
			}
			break;

		case CLEAR_CONFIG:
			// Acts only in READY, VALID or WAIT_DATA. If the data is Boolean true, as sent by
			// requestClearConfiguration, the input file is reset to null. Boolean false does
			// nothing more. Any non-Boolean data, null included, leads to
			// overrideRemoteConfiguration instead.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_VALID)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA)) {
				clearRemoteConfigurationConfig();
				if (newRequest.getRequestData() instanceof Boolean) {
					if ((Boolean) newRequest.getRequestData()) {
						result = changeInputFile(null);
					}
				} else {
					overrideRemoteConfiguration();
				}
			}
			break;

		case STOP_DAQ:
			// ARMED or READY stop the acquisition. RUNNING, WAIT_DATA and VALID return the request
			// so that it is retried later. Any other state drops it.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_ARMED)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				result = stopDAQ();
			} else if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_RUNNING)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_VALID)) {
				result = newRequest;
			}
			break;

		case FORCE_TRIGGER:
			// if we are in the ARMED state we can force the trigger on the remote device
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_ARMED)) {
				result = forceTrigger();
			}
			break;

		case CONNECTED_STATE:
			// The same remote answer does different work depending on whether the state is
			// CONNECTED or ACTIVATE.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_CONNECTED)) {
				result = connectedStateChange();
			} else if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_ACTIVATE)) {
				result = requestRemoteCapabilities();
			}
			break;

		case DISCONNECTED_STATE:
			// Handled in every state, unlike the other remote state answers.
			result = disconnectedStateChange();
			break;

		case READY_STATE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				result = readyStateChange();
			}
			break;

		case ARMED_STATE:
			// The ARMED answer takes effect only when the state after the transition is READY.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				result = armedStateChange();
			}
			break;

		case RUNNING_STATE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_RUNNING)) {
				result = runningStateChange();
			}
			break;

		case VALID_STATE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_VALID)) {
				result = validStateChange();
			}
			break;

		case PROGRESS_UPDATE:
			// The data is the two-element array built in handleEvent_ForRemoteMessages, {progress,
			// total}, and it is handled in every state.
			int[] newProgress = (int[]) newRequest.getRequestData();
			result = manageProgressData(newProgress);
			break;

		case DATA_RECEIVED:
			// Incoming data is processed only while waiting for configuration or data; in any
			// other state the payload is discarded.
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_CONFIG)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA)) {
				byte[] newData = (byte[]) newRequest.getRequestData();
				result = manageReceivedData(newData);
			}
			break;

		case TIMING_UPDATE:
			// The payload is the DATA property of the timing event, passed through unchanged.
			IDigitalScopeTimingEstimation timingEstimation = (IDigitalScopeTimingEstimation) newRequest.getRequestData();
			result = processTimingEstimation(timingEstimation);
			break;

		case CHANGE_CHANNEL_DAQ_ADD:
			// in the READY state we register the current channel for data acquisition
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				changeChannelForAcquisition(newRequest.getRemoteIndex(), true);
			}
			break;

		case CHANGE_CHANNEL_DAQ_REMOVE:
			// channel deselected for acquisition
			changeChannelForAcquisition(newRequest.getRemoteIndex(), false);
			break;

		case CHANGE_CHANNEL_DAQ_SAMPLING_TIME:
			// in the READY state we change the sampling time of the current channel
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				// The cast unboxes the Float that changeChannelSamplingTime boxed into the
				// request.
				changeSamplingTime(newRequest.getRemoteIndex(), (float) newRequest.getRequestData());
			}
			break;

		case CHANGE_CHANNEL_TRIGGER_ADD:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				changeChannelForTrigger(newRequest.getRemoteIndex(), true);
			}
			break;

		case CHANGE_CHANNEL_TRIGGER_REMOVE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				changeChannelForTrigger(newRequest.getRemoteIndex(), false);
			}
			break;

		case CHANGE_CHANNEL_TRIGGER_TYPE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				changeTriggerType(newRequest.getRemoteIndex(), (EOscilloscopeTriggerType) newRequest.getRequestData());
			}
			break;

		case CHANGE_CHANNEL_TRIGGER_THRESHOLD:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				// The threshold is passed on as the caller's text, with no parsing here.
				changeTriggerThreshold(newRequest.getRemoteIndex(), (String) newRequest.getRequestData());
			}
			break;

		case SAVE_MODEL:
			// Runs in every state; requestArmTrigger and requestForce queue it just before arming
			// or forcing.
			saveConfigModel();
			break;

		case CHANGE_TRIGGER_POLICY:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				setTriggerPolicy((EOscilloscopeTriggerPolicy) newRequest.getRequestData());
			}
			break;

		case CHANGE_PRE_TRIGGER_VALUE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				// The cast unboxes the Float boxed by changePreTriggerTime.
				setPreTriggerTime((float) newRequest.getRequestData());
			}
			break;

		case CHANGE_CAPTURE_TIME_VALUE:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_READY)) {
				// The cast unboxes the Float boxed by changeCaptureTime.
				setCaptureTime((float) newRequest.getRequestData());
			}
			break;

		case CHANGE_CONFIG_NAME:
			String newName = (String) newRequest.getRequestData();
			// Runs in every state and may return a follow-up request.
			result = changeModelName(newName);
			break;

		case WAIT_DATA:
			if (currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_CONFIG)
					|| currentState.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA)) {
				// The requester is injected only in WAIT_CONFIG or WAIT_DATA; in any other state
				// it is left untouched.
				Object requester = newRequest.getRequestData();
				// inject the requester with this controller's context
				if (requester != null) {
					ContextInjectionFactory.inject(requester, context);
				}
			}
			break;

		case CHANGE_REMOTE_ID:
			// The (Object) cast picks the changeRemoteID(Object) overload that returns a request,
			// not the public byte[] method of this class, which would only queue the change again.
			result = changeRemoteID((Object) newRequest.getRequestData());
			break;

		case GET_RAW_CONFIG_ERROR:
			// Messages come from notifyRawDataRequestError and are only logged.
			String cfg_err_msg = (String) newRequest.getRequestData();
			logger.severe(cfg_err_msg);
			break;

		case GET_RAW_DATA_ERROR:
			String data_err_msg = (String) newRequest.getRequestData();
			logger.severe(data_err_msg);
			break;

		case CHANGE_AUTO_REARM:
			// The cast unboxes the Boolean built in changeAutoRearm.
			boolean newState = (boolean) newRequest.getRequestData();
			setAutoRearm(newState);
			break;

		case INVALIDATE_CONFIG_SAVE_TIME:
			invalidateConfigSaveTime();
			break;

		case INVALIDATE_DATA_SAVE_TIME:
			invalidateDataSaveTime();
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Requests are dropped silently when the flag is false or the queue is gone. put throws
	 * InterruptedException if the calling thread's interrupt status is set; the request is then
	 * lost and the error is logged to both the plugin log and the global logger.
	 */
	private void addDataToProcess(IRemoteDeviceOscilloConfigRequest newRequest) {
		try {
			if (isRunning && pipeDataToProcess != null) {
				pipeDataToProcess.put(newRequest);
			}
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * SESSION_ENDED bypasses addDataToProcess because the flag is already false. join waits until
	 * run returns. The queue is cleared and nulled only after the join, so an interrupt during
	 * join leaves it in place.
	 */
	private void stopDataProcessing() {
		try {
			pipeDataToProcess.put(
					new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.SESSION_ENDED));
			this.join();
			pipeDataToProcess.clear();
			pipeDataToProcess = null;
			Logger.getGlobal().info("Remote device oscilloscope config controller thread joined.");
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Read on the caller's thread, not through the queue, so it returns whatever configuration the
	 * worker holds at that moment.
	 */
	public IOscilloscopeRootConfiguration getXmlDataModel() {
		return currentConfiguration;
	}

	/**
	 * Runs asynchronously: the file is applied only when the worker handles the INPUT_FILE request
	 * in an accepting state.
	 */
	public void setInputFile(IFile inputFile) {
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.INPUT_FILE, inputFile));
	}

	public void notifyGUIInSync() {
		// The worker asks for device registration only if the state is GUI_IN_SYNC when it takes
		// this request.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.GUI_IN_SYNC));
	}

	@Override
	public void requestArmTrigger() {
		// invalidate the data save time and save the model before arming the trigger
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.INVALIDATE_DATA_SAVE_TIME));
		// The three requests are queued in this order and handled in FIFO order by the single
		// worker, although requests from other threads may be interleaved between them.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.SAVE_MODEL));
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.ARM_TRIGGER));
	}

	public void requestClearConfiguration() {
		// The true flag makes CLEAR_CONFIG also reset the input file to null.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CLEAR_CONFIG,
				Boolean.valueOf(true)));
	}

	public void requestStop() {
		// stop current DAQ process
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.STOP_DAQ));
	}

	public void requestForce() {
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.INVALIDATE_DATA_SAVE_TIME));
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.SAVE_MODEL));
		// Same sequence as requestArmTrigger, ending in FORCE_TRIGGER, which acts only in ARMED.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.FORCE_TRIGGER));
	}

	/**
	 * Select a channel for acquisition.
	 * 
	 * @param remoteIndex remote index of the channel
	 */
	public void selectChannelForAcquisition(int remoteIndex) {
		// Takes effect only if the state is READY when the worker handles the request; otherwise
		// it is dropped silently.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(
				ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_DAQ_ADD, remoteIndex));
	}

	/**
	 * Remove a channel from acquisition.
	 * 
	 * @param remoteIndex remote index of the channel
	 */
	public void removeChannelFromAcquisition(int remoteIndex) {
		// Takes effect in every state.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(
				ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_DAQ_REMOVE, remoteIndex));
	}

	/**
	 * Change the selected channel sampling time.
	 * 
	 * @param remoteIndex     remote index of the channel
	 * @param newSamplingTime the new sampling time
	 */
	public void changeChannelSamplingTime(int remoteIndex, float newSamplingTime) {
		// The float is boxed into the request and is applied only in READY.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(
				ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_DAQ_SAMPLING_TIME, remoteIndex,
				newSamplingTime));
	}

	/**
	 * Select a channel for trigger.
	 * 
	 * @param remoteIndex remote index of the channel
	 */
	public void selectChannelAsTrigger(int remoteIndex) {
		// Applied only in READY.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_TRIGGER_ADD,
				remoteIndex));
	}

	/**
	 * Remove a channel from trigger.
	 * 
	 * @param remoteIndex remote index of the channel
	 */
	public void removeChannelAsTrigger(int remoteIndex) {
		// Applied only in READY, unlike removal from acquisition.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_TRIGGER_REMOVE,
				remoteIndex));
	}

	/**
	 * Modify the trigger type of a channel.
	 * 
	 * @param remoteIndex remote index of the channel
	 * @param newValue    the new trigger type
	 */
	public void updateTriggerTypeForChannel(final int remoteIndex, final EOscilloscopeTriggerType newValue) {
		// Applied only in READY.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(
				ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_TRIGGER_TYPE, remoteIndex,
				newValue));
	}

	/**
	 * Modify the trigger threshold of a channel (see
	 * {@link #updateTriggerTypeForChannel(int, EOscilloscopeTriggerType)}).
	 * 
	 * @param remoteIndex  remote index of the channel
	 * @param newThreshold the new trigger threshold
	 */
	public void updateTriggerThresholdForChannel(int remoteIndex, final String newThreshold) {
		// Applied only in READY.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(
				ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CHANNEL_TRIGGER_THRESHOLD, remoteIndex, newThreshold));
	}

	/**
	 * Save modifications of all config parameters (DAQ channels, trigger
	 * channels, trigger type, trigger threshold).
	 */
	public void saveLocalConfigurationToConfigFile() {
		// Saving runs in every state.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.SAVE_MODEL));
	}

	/**
	 * Change the trigger policy.
	 * 
	 * @param pol the new trigger policy
	 */
	public void changeTriggerPolicy(EOscilloscopeTriggerPolicy pol) {
		// Applied only in READY.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_TRIGGER_POLICY,
				pol));
	}

	/**
	 * Change the pre-trigger time
	 * 
	 * @param pre_trig the new pre-trigger time
	 */
	public void changePreTriggerTime(float pre_trig) {
		// The float is boxed into the request and is applied only in READY.
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_PRE_TRIGGER_VALUE, pre_trig));
	}

	/**
	 * Change the capture time
	 * 
	 * @param captureTime the new capture time
	 */
	public void changeCaptureTime(float captureTime) {
		// The float is boxed into the request and is applied only in READY.
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CAPTURE_TIME_VALUE, captureTime));
	}

	/**
	 * Messages from the remote device on the REMOTE_ANS sub topics; only events
	 * carrying this controller's remote ID are processed.
	 * 
	 * @param event for remote acknowledge
	 */
	@Inject
	@Optional
	private void handleEvent_ForRemoteMessages(@EventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/*") Event event) {
		// REMOTE_ID must be a byte array. Arrays.equals also holds when both arrays are null, so
		// events without an ID are accepted while this controller has no ID.
		byte[] eventRemoteID = (byte[]) event.getProperty("REMOTE_ID");
		if (Arrays.equals(remoteID, eventRemoteID)) {
			String topic = event.getTopic();
			ERemoteDeviceOscilloConfigRequestsKind requestKind = ERemoteDeviceOscilloConfigRequestsKind.NONE;
			Object requestData = null;
			if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/CONNECTED")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.CONNECTED_STATE;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/DISCONNECTED")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.DISCONNECTED_STATE;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/READY")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.READY_STATE;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/ARMED")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.ARMED_STATE;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/RUNNING")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.RUNNING_STATE;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/VALID")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.VALID_STATE;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/PROGRESS_UPDATE")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.PROGRESS_UPDATE;
				// For example, PROGRESS 3 and TOTAL 10 give {3, 10}; both properties are unboxed,
				// so each must be present as an Integer.
				int[] progressUpdate = new int[2];
				progressUpdate[0] = (int) event.getProperty("PROGRESS");
				progressUpdate[1] = (int) event.getProperty("TOTAL");
				requestData = progressUpdate;

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/REMOTE_DATA_STREAM")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.DATA_RECEIVED;
				// The payload stays an Object here; the worker casts it to byte[] when it handles
				// DATA_RECEIVED.
				requestData = event.getProperty("DATA");

			} else if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/TIMING_ESTIMATION")) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.TIMING_UPDATE;
				requestData = event.getProperty("DATA");

			} else {
				// An unknown topic leaves the kind at NONE, so nothing is queued.
				logger.warning("Oscilloscoper: Invalid remote message event " + topic + " received");
			}
			if (requestKind != ERemoteDeviceOscilloConfigRequestsKind.NONE) {
				addDataToProcess(new RemoteDeviceOscilloConfigRequest(requestKind,requestData));
			}
		}
	}

	/**
	 * Modify model name.
	 * 
	 * @param remoteConfigurationName the new name
	 */
	public void changeConfigurationName(String remoteConfigurationName) {
		// Applied in every state by the worker.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_CONFIG_NAME,
				remoteConfigurationName));
	}

	public void changeRemoteID(byte[] newRemoteID) {
		// The worker applies the new ID through the Object overload; until then, incoming events
		// are still filtered by the old ID.
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_REMOTE_ID, newRemoteID));
	}

	@Override
	public void notifyRawDataRequestError(ERemoteDeviceOscilloConfigRequestsKind requestKind,
			String message) {
		// The caller picks the kind; with GET_RAW_CONFIG_ERROR or GET_RAW_DATA_ERROR the worker
		// logs the message at severe level.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(requestKind, message));
	}

	public void changeAutoRearm(boolean selected) {
		// Applied in every state by the worker.
		addDataToProcess(
				new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.CHANGE_AUTO_REARM, Boolean.valueOf(selected)));
	}

	public void requestGUISync() {
		// The GUI update is posted only if the state is GUI_OUT_OF_SYNC when the worker takes this
		// request.
		addDataToProcess(new RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind.GUI_OUT_OF_SYNC));
	}

	public IFile getInputFile() {
		// Read on the caller's thread; the value changes only when the worker applies an
		// INPUT_FILE request.
		return dataFile;
	}

	@Override
	public Object getContext() {
		return context;
	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_WAVEFORM_CLEAR_AUTO_REARM(@EventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/" + "WAVEFORMS_GUI_CLEAR_AUTO_REARM") Event event) {
		// The stop is requested only when the event's CONFIG_DATA_URI equals the location of the
		// current file. A null on either side never matches, because eventURI is checked for null
		// and equals(null) is false.
		URI eventURI = (URI) event.getProperty("CONFIG_DATA_URI");
		URI dataURI = dataFile != null ? dataFile.getLocationURI() : null;
		if (eventURI != null && eventURI.equals(dataURI)) {
			requestStop();
		}
	}
}
