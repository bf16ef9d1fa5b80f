/*
 * Keeps a per-project image of a remote device and drives it as a state machine fed by one
 * blocking request queue. Requests come from the broker event handlers, the project preference
 * listener, notifyGUIInSync and addNewRequest, and are appended to the queue. The loop in run,
 * started from postConstructController, takes them one at a time. For each request the next state
 * is computed first. The request is then handled by the method for the current state, any
 * follow-up it returns is queued, and only then does the current state advance. Shutdown goes
 * through stopDataProcessing, which clears isRunning, wakes the loop with SESSION_ENDED, joins it
 * and drops the queue.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageController;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.osgi.service.event.Event;

@SuppressWarnings("restriction")
public class RemoteDeviceImageController extends RemoteDeviceImageModel implements IRemoteDeviceImageController {

	/**
	 * Injection context this object was injected from; run uninjects from it after the loop ends,
	 * so the broker event methods below stop receiving events.
	 */
	@Inject private IEclipseContext context;

	/**
	 * FIFO of pending requests, written by event, preference and caller threads and read only by
	 * the loop in run. It is volatile because stopDataProcessing sets it to null from another
	 * thread, and every reader checks for null before use.
	 */
	private volatile LinkedBlockingQueue<IRemoteImageControllerRequest> pipeDataToProcess;

	/**
	 * Kept in a field so the same listener instance can be removed from the project preferences on
	 * shutdown.
	 */
	private IEclipsePreferences.IPreferenceChangeListener preferenceListener;

	public RemoteDeviceImageController(IProject project) {
		super(project);
		setName("RemoteDeviceImageController");
		// The queue exists from construction, but addDataToProcess still drops requests until
		// postConstructController sets isRunning.
		pipeDataToProcess = new LinkedBlockingQueue<>();
	}

	@PostConstruct
	public void postConstructController() {
		// The HWID listener is registered before the loop starts, so a hardware id change that
		// arrives early is queued behind INIT rather than lost.
		initializeProjectPreferencesListener();
		// isRunning must be true before the INIT request is added, because addDataToProcess
		// silently drops requests while it is false.
		isRunning = true;
		currentState = ERemoteDeviceImageModelState.STATE_INIT;
		// INIT is queued before start, so it is the first request taken and is handled in
		// STATE_INIT, where it loads the parameter table and connects.
		addDataToProcess(new RemoteImageControllerRequest(ERemoteImageControllerRequestsKind.INIT));
		start();
	}

	@PreDestroy
	public void preDestroyController() {
		Logger.getGlobal().info("Disposing controller");
		projectPreferenceService.removePropertyChangeListener(selectedProject, preferenceListener);
		disconnectRemoteDevice();
		stopDataProcessing();
	}

	public long getUpdatePeriod() {
		return updatePeriod;
	}

	/**
	 * Loops until isRunning is cleared, either by a SESSION_ENDED request in any state or by an
	 * interrupt. ClassNotFoundException and IOException from one request are only logged, and the
	 * loop goes on with the next request.
	 */
	@Override
	public void run() {
		while (isRunning) {
			try {
				processPipeData();
			} catch (ClassNotFoundException | IOException exception) {
				Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
			} catch (InterruptedException exception) {
				// Restores the interrupt flag that take() cleared, so code running later on this
				// thread can still see it.
				Thread.currentThread().interrupt();
				isRunning = false;
			}
		}
		// Runs once the loop has ended, so broker events are no longer delivered to a controller
		// that will not process them.
		ContextInjectionFactory.uninject(this, context);
		Logger.getGlobal().info("Closing remote device image controller for project " + selectedProject.getName());
	}

	private void logWrongStateCondition(ERemoteImageControllerRequestsKind event) {
		Logger.getGlobal().severe(
				event.name() + " request received in wrong state: " + getStatus().name());
	}

	/**
	 * Takes the next request from the pipe, computes the next state, processes the
	 * request in the current state and queues any follow-up request.
	 */
	private void processPipeData() throws ClassNotFoundException, IOException, InterruptedException {
		// take() blocks until a request is available. stopDataProcessing relies on this and puts
		// SESSION_ENDED to wake a blocked take before it joins.
		IRemoteImageControllerRequest pipeRequest = pipeDataToProcess != null ? pipeDataToProcess.take() : null;
		if (pipeRequest != null) {
			// nextState is fixed from the current state and the request before any handler runs,
			// so handlers always act in the old state. Example: an INIT request seen in STATE_INIT
			// is handled by processEventForStateInit, and whatever state nextState returned
			// becomes current only after that handler returns.
			nextState = currentState.nextState(pipeRequest);
			IRemoteImageControllerRequest newRequest = processStateRequest(pipeRequest);
			// A follow-up goes to the tail of the queue. It runs after any requests already
			// waiting and after currentState has become nextState, so it is judged in the new
			// state.
			if (newRequest != null)
				addDataToProcess(newRequest);
			currentState = nextState;
		}
	}

	/**
	 * Picks the handler from getStatus(). The handler returns either null or a request to queue
	 * again. A state with no case here yields null.
	 */
	private IRemoteImageControllerRequest processStateRequest(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		switch (getStatus()) {
		case STATE_INIT:
			result = processEventForStateInit(newRequest);
			break;
		case STATE_DISCONNECTED:
			result = processEventForStateDisconnected(newRequest);
			break;
		case STATE_WAIT_USER_SAVE_DATA_REPLY:
			result = processEventForStateWaitUserSaveDataReply(newRequest);
			break;
		case STATE_WAIT_USER_MERGE_REPLY:
			result = processEventForStateWaitUserMergeReply(newRequest);
			break;
		case STATE_WAIT_FOR_TERMINATION:
			result = processEventForStateWaitForTermination(newRequest);
			break;
		case STATE_ON_LINE:
			result = processEventForStateOnLine(newRequest);
			break;
		case STATE_GUI_OUT_OF_SYNC:
			result = processEventForStateGuiOutOfSync(newRequest);
		default:
			break;
		}
		return result;
	}

	/**
	 * In STATE_INIT only INIT does real loading. Merge prompts, termination and GUI_OUT_OF_SYNC
	 * are also acted on, and every other kind except SESSION_ENDED is only logged as out of place.
	 */
	private IRemoteImageControllerRequest processEventForStateInit(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
			// Model access is inhibited first, so readers cannot see a partly loaded table while
			// loadParamTable runs.
			inhibitModelAccess();
			// The table is loaded before connectRemoteDevice, and the request returned by
			// loadParamTable becomes the follow-up that processPipeData queues.
			result = loadParamTable();
			connectRemoteDevice();
			break;
		case REMOTE_STATUS_CHANGE:
		case REMOTE_STORE_RESULT:
		case REMOTE_WRITE_RESULT:
		case REMOTE_SIGNATURE:
		case CHANGE_SETUP_VALUE:
		case COPY_VALUE_TO_REMOTE:
		case COPY_VALUE_TO_SETUP:
		case CHANGE_AUTO_REFRESH:
		case STORE_ON_REMOTE:
		case PARAM_TABLE_EDITOR_VISIBILITY:
		case FAILED_CONNECT:
		case FAILED_DISCONNECT:
		case FAILED_GETSIGNATURE:
		case FAILED_STORE:
		case FAILED_WRITE:
		case FAILED_READ:
		case COPY_ALL_NODES_TO_SETUP:
		case COPY_ALL_NODES_TO_REMOTE:
		case VISIBILITY_LIST_CHANGE:
		case REMOTE_READ_RESULT:
		case SAVE_TO_FILE:
		case RESTORE_DEFAULT_TO_SETUP:
		case CHANGED_REMOTE_ID:
		case SAVE_DATA_USER_REPLY:
		case MERGE_RESULT_USER_REPLY:
		case ON_LINE:
		case DISCONNECTED:
		case WAIT_USER_SAVE_DATA_REPLY:
		case GUI_IN_SYNC:
			logWrongStateCondition(requestType);
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		case WAIT_USER_MERGE_REPLY: {
			// The request value must be an IXltpMergeResult; any other non-null value makes this
			// cast throw ClassCastException on the loop thread.
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			postUserManageMergeResultMessageToBroker(mergeResult);
			break;
			}
		case WAIT_FOR_TERMINATION:
			postCloseGUICommand();
			break;
		case GUI_OUT_OF_SYNC: {
			// The GUI_OUT_OF_SYNC steps, repeated in several states: block model access, replace
			// the model from the carried merge result, mark the connection down, then ask the GUI
			// to refresh. notifyGUIInSync later reports completion through GUI_IN_SYNC.
			inhibitModelAccess();
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			applyDataModelFromMergeResult(mergeResult);
			changeConnectionStatus(false);
			postUpdateGUIMessageToBroker();
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * While disconnected, local edits, visibility, file saving and reconnection are served, but
	 * remote results and copy or store operations are only logged.
	 */
	private IRemoteImageControllerRequest processEventForStateDisconnected(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
		case REMOTE_STORE_RESULT:
		case REMOTE_WRITE_RESULT:
		case REMOTE_SIGNATURE:
		case COPY_VALUE_TO_REMOTE:
		case COPY_VALUE_TO_SETUP:
		case CHANGE_AUTO_REFRESH:
		case STORE_ON_REMOTE:
		case COPY_ALL_NODES_TO_SETUP:
		case COPY_ALL_NODES_TO_REMOTE:
		case REMOTE_READ_RESULT:
		case SAVE_DATA_USER_REPLY:
		case MERGE_RESULT_USER_REPLY:
		case DISCONNECTED:
		case GUI_IN_SYNC:
			logWrongStateCondition(requestType);
			break;
		case REMOTE_STATUS_CHANGE:
			// The status is first marked down, and manageDeviceStatusChange then decides on any
			// follow-up from the new device status carried by the request.
			changeConnectionStatus(false);
			result = manageDeviceStatusChange(newRequest);
			break;
		case CHANGE_SETUP_VALUE:
			changeSetupValue(newRequest);
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		case PARAM_TABLE_EDITOR_VISIBILITY:
			setParamTableVisible(newRequest);
			break;
		case FAILED_CONNECT:
			Logger.getGlobal().severe("Failed connect");
			break;
		case FAILED_DISCONNECT:
			Logger.getGlobal().severe("Failed disconnect");
			break;
		case FAILED_GETSIGNATURE:
			Logger.getGlobal().severe("Failed get signature");
			break;
		case FAILED_STORE:
			postErrorMessageToBroker("Failure submitting store request to remote device");
			break;
		case FAILED_WRITE:
			Logger.getGlobal().severe("Failed write");
			break;
		case FAILED_READ:
			Logger.getGlobal().severe("Failed read");
			break;
		case VISIBILITY_LIST_CHANGE:
			changeVisibilityList(newRequest);
			break;
		case SAVE_TO_FILE:
			saveDataToFile();
			break;
		case RESTORE_DEFAULT_TO_SETUP:
			restoreDefaultValueToSetup(newRequest);
			break;
		case CHANGED_REMOTE_ID:
			// A changed hardware id is handled by dropping the current connection and opening a
			// new one, in that order, so the new connection can use the id read from the
			// preferences.
			disconnectRemoteDevice();
			connectRemoteDevice();
			break;
		case ON_LINE:
			// The connection flag follows the device's actual status rather than being forced to
			// true. The data refresh is requested right after, so the image is refreshed as soon
			// as the device reports online.
			changeConnectionStatus(getRemoteDeviceStatus());
			requestImmediateDataUpdate();
			break;
		case WAIT_USER_MERGE_REPLY: {
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			postUserManageMergeResultMessageToBroker(mergeResult);
			break;
			}
		case WAIT_FOR_TERMINATION:
			postCloseGUICommand();
			break;
		case WAIT_USER_SAVE_DATA_REPLY:
			postSaveRequestToBroker();
			break;
		case GUI_OUT_OF_SYNC: {
			inhibitModelAccess();
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			applyDataModelFromMergeResult(mergeResult);
			changeConnectionStatus(false);
			postUpdateGUIMessageToBroker();
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * Online is the only state where remote results, copies, store and auto-refresh are applied.
	 * GUI_OUT_OF_SYNC is rejected here even though other states accept it.
	 */
	private IRemoteImageControllerRequest processEventForStateOnLine(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
		case SAVE_DATA_USER_REPLY:
		case MERGE_RESULT_USER_REPLY:
		case ON_LINE:
		case WAIT_USER_MERGE_REPLY:
		case WAIT_USER_SAVE_DATA_REPLY:
		case GUI_IN_SYNC:
			logWrongStateCondition(requestType);
			break;
		case REMOTE_STATUS_CHANGE:
			changeConnectionStatus(false);
			result = manageDeviceStatusChange(newRequest);
			break;
		case REMOTE_STORE_RESULT:
			setStoreResult(newRequest);
			break;
		case REMOTE_WRITE_RESULT:
			setWriteResult(newRequest);
			break;
		case REMOTE_SIGNATURE:
			setParamSignature(newRequest);
			break;
		case CHANGE_SETUP_VALUE:
			changeSetupValue(newRequest);
			break;
		case COPY_VALUE_TO_REMOTE:
			copyToRemote(newRequest);
			break;
		case COPY_VALUE_TO_SETUP:
			copyToSetup(newRequest);
			break;
		case CHANGE_AUTO_REFRESH:
			changeAutoRefresh(newRequest);
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		case STORE_ON_REMOTE:
			storeData();
			break;
		case PARAM_TABLE_EDITOR_VISIBILITY:
			setParamTableVisible(newRequest);
			break;
		case FAILED_CONNECT:
			Logger.getGlobal().severe("Failed connect");
			break;
		case FAILED_DISCONNECT:
			Logger.getGlobal().severe("Failed disconnect");
			break;
		case FAILED_GETSIGNATURE:
			Logger.getGlobal().severe("Failed get signature");
			break;
		case FAILED_STORE:
			postErrorMessageToBroker("Failure submitting store request to remote device");
			break;
		case FAILED_WRITE:
			Logger.getGlobal().severe("Failed write");
			break;
		case FAILED_READ:
			Logger.getGlobal().severe("Failed read");
			break;
		case COPY_ALL_NODES_TO_SETUP:
			copyAllNodesToSetup();
			break;
		case COPY_ALL_NODES_TO_REMOTE:
			copyAllNodesToRemote();
			break;
		case VISIBILITY_LIST_CHANGE:
			changeVisibilityList(newRequest);
			break;
		case REMOTE_READ_RESULT:
			updateValueInDeviceImage(newRequest);
			break;
		case SAVE_TO_FILE:
			saveDataToFile();
			break;
		case RESTORE_DEFAULT_TO_SETUP:
			restoreDefaultValueToSetup(newRequest);
			break;
		case CHANGED_REMOTE_ID:
			disconnectRemoteDevice();
			connectRemoteDevice();
			break;
		case WAIT_FOR_TERMINATION:
			postCloseGUICommand();
			break;
		case GUI_OUT_OF_SYNC:
			logWrongStateCondition(requestType);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * While waiting for termination, SESSION_ENDED is the only request acted on. Every other kind
	 * is logged and discarded, and nothing is returned, so no follow-up is queued.
	 */
	private IRemoteImageControllerRequest processEventForStateWaitForTermination(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
		case REMOTE_STATUS_CHANGE:
		case REMOTE_STORE_RESULT:
		case REMOTE_WRITE_RESULT:
		case REMOTE_SIGNATURE:
		case CHANGE_SETUP_VALUE:
		case COPY_VALUE_TO_REMOTE:
		case COPY_VALUE_TO_SETUP:
		case CHANGE_AUTO_REFRESH:
		case STORE_ON_REMOTE:
		case PARAM_TABLE_EDITOR_VISIBILITY:
		case FAILED_CONNECT:
		case FAILED_DISCONNECT:
		case FAILED_GETSIGNATURE:
		case FAILED_STORE:
		case FAILED_WRITE:
		case FAILED_READ:
		case COPY_ALL_NODES_TO_SETUP:
		case COPY_ALL_NODES_TO_REMOTE:
		case VISIBILITY_LIST_CHANGE:
		case REMOTE_READ_RESULT:
		case SAVE_TO_FILE:
		case RESTORE_DEFAULT_TO_SETUP:
		case CHANGED_REMOTE_ID:
		case SAVE_DATA_USER_REPLY:
		case MERGE_RESULT_USER_REPLY:
		case ON_LINE:
		case DISCONNECTED:
		case WAIT_USER_MERGE_REPLY:
		case WAIT_FOR_TERMINATION:
		case WAIT_USER_SAVE_DATA_REPLY:
		case GUI_OUT_OF_SYNC:
		case GUI_IN_SYNC:
			logWrongStateCondition(requestType);
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Waiting for the user's merge choice. Only the reply, termination, a forced GUI resync and
	 * session end are acted on.
	 */
	private IRemoteImageControllerRequest processEventForStateWaitUserMergeReply(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
		case REMOTE_STORE_RESULT:
		case REMOTE_WRITE_RESULT:
		case REMOTE_SIGNATURE:
		case CHANGE_SETUP_VALUE:
		case COPY_VALUE_TO_REMOTE:
		case COPY_VALUE_TO_SETUP:
		case CHANGE_AUTO_REFRESH:
		case STORE_ON_REMOTE:
		case PARAM_TABLE_EDITOR_VISIBILITY:
		case FAILED_CONNECT:
		case FAILED_DISCONNECT:
		case FAILED_GETSIGNATURE:
		case FAILED_STORE:
		case FAILED_WRITE:
		case FAILED_READ:
		case COPY_ALL_NODES_TO_SETUP:
		case COPY_ALL_NODES_TO_REMOTE:
		case VISIBILITY_LIST_CHANGE:
		case REMOTE_READ_RESULT:
		case SAVE_TO_FILE:
		case RESTORE_DEFAULT_TO_SETUP:
		case CHANGED_REMOTE_ID:
		case SAVE_DATA_USER_REPLY:
		case ON_LINE:
		case DISCONNECTED:
		case WAIT_USER_MERGE_REPLY:
		case WAIT_USER_SAVE_DATA_REPLY:
		case GUI_IN_SYNC:
			logWrongStateCondition(requestType);
			break;
		case REMOTE_STATUS_CHANGE:
			// A status change is returned unchanged, so it goes back to the tail of the queue. It
			// is handled again on a later pass, in whatever state the machine is in then.
			result = newRequest;
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		case MERGE_RESULT_USER_REPLY:
			// The user's chosen merge result drives manageMergeResultUserReply, whose return value
			// becomes the follow-up request.
			result = manageMergeResultUserReply((IXltpMergeResult) newRequest.getValue());
			break;
		case WAIT_FOR_TERMINATION:
			postCloseGUICommand();
			break;
		case GUI_OUT_OF_SYNC: {
			inhibitModelAccess();
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			applyDataModelFromMergeResult(mergeResult);
			changeConnectionStatus(false);
			postUpdateGUIMessageToBroker();
			break;
		}
		default:
			break;
		}
		return result;
	}

	private IRemoteImageControllerRequest processEventForStateWaitUserSaveDataReply(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
		case REMOTE_STATUS_CHANGE:
		case REMOTE_STORE_RESULT:
		case REMOTE_WRITE_RESULT:
		case REMOTE_SIGNATURE:
		case CHANGE_SETUP_VALUE:
		case COPY_VALUE_TO_REMOTE:
		case COPY_VALUE_TO_SETUP:
		case CHANGE_AUTO_REFRESH:
		case STORE_ON_REMOTE:
		case PARAM_TABLE_EDITOR_VISIBILITY:
		case FAILED_CONNECT:
		case FAILED_DISCONNECT:
		case FAILED_GETSIGNATURE:
		case FAILED_STORE:
		case FAILED_WRITE:
		case FAILED_READ:
		case COPY_ALL_NODES_TO_SETUP:
		case COPY_ALL_NODES_TO_REMOTE:
		case VISIBILITY_LIST_CHANGE:
		case REMOTE_READ_RESULT:
		case SAVE_TO_FILE:
		case RESTORE_DEFAULT_TO_SETUP:
		case CHANGED_REMOTE_ID:
		case MERGE_RESULT_USER_REPLY:
		case ON_LINE:
		case DISCONNECTED:
		case WAIT_USER_SAVE_DATA_REPLY:
		case GUI_IN_SYNC:
			logWrongStateCondition(requestType);
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		case SAVE_DATA_USER_REPLY:
			// The boolean status of the request carries the user's yes or no answer, set by
			// getSaveDataRequestUserAnswer.
			result = performSaveDataAsPerUserRequest(newRequest.getStatus());
			break;
		case WAIT_USER_MERGE_REPLY: {
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			postUserManageMergeResultMessageToBroker(mergeResult);
			break;
			}
		case WAIT_FOR_TERMINATION:
			postCloseGUICommand();
			break;
		case GUI_OUT_OF_SYNC: {
			inhibitModelAccess();
			IXltpMergeResult mergeResult = (IXltpMergeResult) newRequest.getValue();
			applyDataModelFromMergeResult(mergeResult);
			changeConnectionStatus(false);
			postUpdateGUIMessageToBroker();
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * Waiting for the GUI to catch up after a model replacement. Status changes and editor
	 * visibility changes are deferred by returning them for re-queueing, and GUI_IN_SYNC ends the
	 * wait.
	 */
	private IRemoteImageControllerRequest processEventForStateGuiOutOfSync(IRemoteImageControllerRequest newRequest) {
		IRemoteImageControllerRequest result = null;
		ERemoteImageControllerRequestsKind requestType = newRequest.getType();
		switch (requestType) {
		case INIT:
		case REMOTE_STORE_RESULT:
		case REMOTE_WRITE_RESULT:
		case REMOTE_SIGNATURE:
		case CHANGE_SETUP_VALUE:
		case COPY_VALUE_TO_REMOTE:
		case COPY_VALUE_TO_SETUP:
		case CHANGE_AUTO_REFRESH:
		case STORE_ON_REMOTE:
		case FAILED_CONNECT:
		case FAILED_DISCONNECT:
		case FAILED_GETSIGNATURE:
		case FAILED_STORE:
		case FAILED_WRITE:
		case FAILED_READ:
		case COPY_ALL_NODES_TO_SETUP:
		case COPY_ALL_NODES_TO_REMOTE:
		case VISIBILITY_LIST_CHANGE:
		case REMOTE_READ_RESULT:
		case SAVE_TO_FILE:
		case RESTORE_DEFAULT_TO_SETUP:
		case CHANGED_REMOTE_ID:
		case SAVE_DATA_USER_REPLY:
		case MERGE_RESULT_USER_REPLY:
		case WAIT_USER_MERGE_REPLY:
		case WAIT_FOR_TERMINATION:
		case WAIT_USER_SAVE_DATA_REPLY:
		case GUI_OUT_OF_SYNC:
			logWrongStateCondition(requestType);
			break;
		case REMOTE_STATUS_CHANGE:
			result = newRequest;
			break;
		case SESSION_ENDED:
			isRunning = false;
			break;
		case PARAM_TABLE_EDITOR_VISIBILITY:
			result = newRequest;
			break;
		case GUI_IN_SYNC:
			// The connection flag is restored from the device's real status. evaluateDeviceStatus
			// supplies the follow-up that decides where the machine goes from here.
			changeConnectionStatus(getRemoteDeviceStatus());
			result = evaluateDeviceStatus();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Add the given new RemoteImageControllerRequest to the pipeDataToProcess pipe
	 * 
	 * @param newRequest - the RemoteImageControllerRequest to be added
	 */
	private void addDataToProcess(IRemoteImageControllerRequest newRequest) {
		// Requests are silently dropped once isRunning is false or the queue has been discarded. A
		// request added after SESSION_ENDED has been processed is therefore never seen.
		try {
			if (isRunning && pipeDataToProcess != null)
				pipeDataToProcess.put(newRequest);
		} catch (InterruptedException exception) {
			// An interrupted put is written to both the workspace log and the global logger, and
			// the request is lost.
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), exception.getMessage(),
					exception);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
		}
	}

	/**
	 * Build a new RemoteImageControllerRequest from the given data and add it to
	 * the pipeDataToProcess pipe
	 * 
	 * @param requestType    - kind of the request
	 * @param remoteIndex    - remote index of the node (-1 if not node related)
	 * @param value          - value associated with the request
	 * @param status         - status flag associated with the request
	 * @param byteArrayValue - raw byte value associated with the request
	 * @param node           - the node associated with the request
	 */
	public void addNewRequest(ERemoteImageControllerRequestsKind requestType, int remoteIndex, Object value,
			boolean status, byte[] byteArrayValue, Object node) {
		IRemoteImageControllerRequest req = new RemoteImageControllerRequest(requestType, remoteIndex, value,
				status, byteArrayValue, node);
		addDataToProcess(req);
	}

	private void stopDataProcessing() {
		try {
			// isRunning is cleared first, so addDataToProcess rejects new work from other threads
			// while the loop drains.
			isRunning = false;
			projectPreferenceService.removePropertyChangeListener(selectedProject, preferenceListener);
			// This goes through put directly, not addDataToProcess, which would drop it now that
			// isRunning is false. Its arrival unblocks take() in the loop.
			pipeDataToProcess.put(new RemoteImageControllerRequest(ERemoteImageControllerRequestsKind.SESSION_ENDED, -1,
					null, false, null, null));
			// Waits for the loop to finish. The queue is cleared and nulled only after that, so
			// the loop never sees a null queue while it is still running.
			join();
			pipeDataToProcess.clear();
			pipeDataToProcess = null;
			Logger.getGlobal().info("Remote device image controller thread joined.");
		} catch (InterruptedException exception) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), exception.getMessage(),
					exception);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
		}
	}

	public IXmlRootNode getXmlRootNode() {
		return deviceRoot;
	}

	/**
	 * Returns the enum item names in the enum's own order, or null when the variable refers to no
	 * enum. Example: an enum with three items gives a three-element array, and an enum with no
	 * items gives an empty array, not null.
	 */
	public String[] getEnumBasedValues(IXmlVariableDefinition item) {
		String[] result = null;
		IXmlEnumDefinition referredEnum = nodeValidationService.getReferredEnum(deviceRoot, item);
		if (referredEnum != null) {
			int size = referredEnum.getEnumItems().size();
			result = new String[size];
			for (int index = 0; index < size; index++)
				result[index] = ((IXmlEnumItem) referredEnum.getEnumItems().get(index)).getEnumItemName();
			return result;
		} else
			return result;
	}

	/**
	 * Validates the inserted value for the given target node, if it has a remote
	 * index
	 *
	 * @param target - target node where to insert the inserted value
	 * @param insertedValue - the new value to insert
	 * @return the validated value, or <code>null</code>
	 */
	public String validateInsertedValue(IXmlVariableDefinition target, String insertedValue) {
		String result = null;
		try {
			// Only nodes with a remote index of 0 or more are validated. For a negative index the
			// method returns null without calling the validation service.
			if (target.getRemoteIndex() >= 0)
				result = nodeValidationService.validateNewValue(deviceRoot, target, insertedValue, false);
		} catch (XmlInvalidDataException exception) {
			// The error text is the exception's reason when there is one, otherwise a generic
			// message naming the variable. The method then returns null.
			postErrorMessageToBroker(
					exception.getReason() != null ? exception.getReason() : "Invalid value set to " + exception.getName() + " variable");
		}
		return result;
	}

	private void initializeProjectPreferencesListener() {
		preferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {

			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// Only the HWID key triggers a reconnect request. Changes to other preference keys
				// of the project are ignored.
				if (event.getKey().equals("HWID"))
					addNewRequest(ERemoteImageControllerRequestsKind.CHANGED_REMOTE_ID, -1, null, false, null, null);
			}
		};
		projectPreferenceService.addPropertyChangeListener(selectedProject, preferenceListener);
	}

	@Inject
	@Optional
	public void getEventFromRemote(@EventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/PARAMDATA") Event event) {
		// Logs a warning when an event arrives after the controller has stopped handling requests.
		if (!isRunning) {
			addDataToProcess(new RemoteImageControllerRequest(ERemoteImageControllerRequestsKind.SESSION_ENDED, -1,
					null, false, null, null));
			Logger.getGlobal().warning("Remote device image controller no more handling requests " + selectedProject.getName());
		}
		if (isRunning && event != null) {
			byte[] senderId = (byte[]) event.getProperty("REMOTE_ID");
			// Arrays.equals compares the id bytes by content, so events from other devices on the
			// same topic are ignored. Two null ids also compare equal.
			if (Arrays.equals(this.remoteID, senderId)) {
				// The broker sends a ready-built controller request, which is queued as is. Its
				// kind decides how the current state treats it.
				IRemoteImageControllerRequest answer = (IRemoteImageControllerRequest) event.getProperty("CONTROLLER_ANSWER");
				addDataToProcess(answer);
			}
		}
	}

	/**
	 * called when there is a communication failure with the remote device. The
	 * ControllerRequest received is added to the processing queue.
	 * 
	 * @param event - the notification object received from the broker
	 */
	@Inject
	@Optional
	public void getFailureCommunication(@EventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/FAILED_REMOTE_REQUEST") Event event) {
		if (isRunning && event != null) {
			byte[] senderId = (byte[]) event.getProperty("REMOTE_ID");
			// Same device filter as getEventFromRemote. The failure request carried in the event
			// is typically one of the FAILED_ kinds handled per state.
			if (Arrays.equals(remoteID, senderId)) {
				IRemoteImageControllerRequest answer = (IRemoteImageControllerRequest) event.getProperty("COMMUNICATION_FAILURE");
				addDataToProcess(answer);
			}
		}
	}

	@Inject
	@Optional
	public void getSaveDataRequestUserAnswer(@EventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/SAVE_PENDING_USER_REPLY") Event event) {
		if (isRunning && event != null) {
			IProject eventProject = (IProject) event.getProperty("SELECTED_PROJECT");
			// Replies are matched by project rather than device id, so only the controller of the
			// project that raised the prompt reacts.
			if (selectedProject.equals(eventProject)) {
                // The property must be present, because unboxing a missing value into boolean
                // throws NullPointerException on the broker thread.
                boolean userReply = (boolean) event.getProperty("SAVE_DATA_USER_REPLY");
				addNewRequest(ERemoteImageControllerRequestsKind.SAVE_DATA_USER_REPLY, -1, null, userReply, null, null);
			}
		}
	}

	/**
	 * called when there is a user reply for a pending MERGE_RESULT prompting
	 * request
	 * <p>
	 * The ControllerRequest received is added to the next processing queue.
	 *
	 * @param event - the notification object received from the broker
	 */
	@Inject
	@Optional
	public void getMergeResultUserAnswer(@EventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/USER_ANSWER_MERGE_RESULT") Event event) {
		if (isRunning && event != null) {
			IProject eventProject = (IProject) event.getProperty("SELECTED_PROJECT");
			if (selectedProject.equals(eventProject)) {
				// The merge result is passed on untyped, but
				// processEventForStateWaitUserMergeReply later casts it to IXltpMergeResult.
				Object mergeResult = event.getProperty("MERGE_RESULT");
				addNewRequest(ERemoteImageControllerRequestsKind.MERGE_RESULT_USER_REPLY, -1, mergeResult, false, null, null);
			}
		}
	}

	@Override
	public void notifyGUIInSync() {
		// The GUI_IN_SYNC request is acted on only in STATE_GUI_OUT_OF_SYNC. Every other state
		// logs it as arriving in the wrong state.
		addDataToProcess(new RemoteImageControllerRequest(ERemoteImageControllerRequestsKind.GUI_IN_SYNC));
	}
}
