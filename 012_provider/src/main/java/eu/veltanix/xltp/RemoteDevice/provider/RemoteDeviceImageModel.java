/*
 * Keeps an in-memory image of one project's remote-device parameter table and mediates between GUI
 * requests and asynchronous device replies. Connection and alignment methods compare the device's
 * table and defaults identifiers with the project preferences, and return controller requests that
 * tell the caller the next step; accepted merge results are saved to the project and become
 * deviceRoot. Reads and writes go through the parameter service, and the pending sets record which
 * remote indexes await a reply, which updateValueInDeviceImage consumes. One Timer runs periodic
 * reads for the indexes the GUI shows, plus a watchdog that restarts the cycle, and
 * cleanupUpdateTimer cancels both. Results, errors and dirty-state changes go out as event-broker
 * posts carrying the project.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.ESetupValueReadOnlyUpdatePolicy;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IParamCommunication;
import eu.veltanix.xltp.DeviceCommunication.IParamDefaultsService;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * This class handles all the user demands on the GUI and the asynchronous
 * events coming from the remote device.<br>
 * It is the model of the MVC associated with remote devices.
 *
 */
@SuppressWarnings("restriction")
public abstract class RemoteDeviceImageModel extends Thread {
	/**
	 * Receives every outgoing post, and each event map carries the project under SELECTED_PROJECT
	 * so listeners can filter per project.
	 */
	@Inject
	private IEventBroker eventBroker;

	@Inject
	private IParamTableFilesService paramTableFilesService;

	@Inject
	private IXltpParamValuesXMLFile paramTableSaveFileService;

	/**
	 * Carries all device traffic (connect, disconnect, reads, writes, store), each call addressed
	 * by remoteID.
	 */
	@Inject
	private IParamCommunication paramService;

	@Inject
	protected IXltpProjectPreferences projectPreferenceService;

	@Inject
	protected IXltpRetargetDevice retargetDeviceService;

	@Inject
	protected IXltpXMLNodeValidation nodeValidationService;

	/**
	 * Finds nodes by remote index or name and converts values to and from byte arrays.
	 */
	@Inject
	private IXltpXMLValueUpdateService valueUpdateService;

	@Inject
	private ICoreCommunication coreMgmService;

	@Inject
	private IParamDefaultsService defaultsValueService;

	/**
	 * Reloaded from project preferences on every connectRemoteDevice; volatile because timer tasks
	 * read it on the Timer thread.
	 */
	protected volatile byte[] remoteID;
	protected IProject selectedProject;
	/**
	 * Stays null until a merge result is applied; the connected flag lives inside this tree, so a
	 * null root counts as disconnected everywhere.
	 */
	protected volatile IXmlRootNode deviceRoot = null;

	private Logger logger;

	/**
	 * Turns false only in changeAutoRefresh when a negative period arrives, and gates every
	 * periodic and reply-driven current-value read.
	 */
	private volatile boolean autoRefresh;

	/**
	 * Remote indexes with a read outstanding, for current values and for setup values; each set is
	 * guarded by its own monitor, and a reply removes its index.
	 */
	private volatile Set<Integer> pendingCurrentValuesRequests,
			pendingSetupValuesRequests;
	/**
	 * Keys are remote indexes the GUI displays, values are the mapped value sent with the
	 * registration; a key is only removed when the same value is sent back.
	 */
	private volatile Map<Integer, Integer> displayVisibleVarList;

	/**
	 * One background thread runs both refresh tasks and the watchdog; it is nulled on destroy,
	 * which requestData checks before scheduling.
	 */
	private Timer updateTimer;
	private TimerTask watchDogTask;
	/**
	 * Refresh tasks scheduled but not yet run; each task removes itself when it runs, and
	 * cleanupUpdateTimer cancels the rest under the same lock.
	 */
	private List<TimerTask> pendingTasks;
	/**
	 * Delay in milliseconds before the next refresh read once all current-value replies are in.
	 */
	protected long updatePeriod;
	/**
	 * pendingStoreRequest spans storeData to setStoreResult so a disconnect mid-store can be
	 * reported; isDirty marks setup changes not yet saved to the project file.
	 */
	private boolean isParamTableDisplayVisible, pendingStoreRequest,
			isDirty;
	protected volatile boolean isRunning;
	private boolean remoteDeviceStatus;

	protected ERemoteDeviceImageModelState currentState, nextState;
	
	/**
	 * If no new request is scheduled within 5000 ms, the watchdog forces an immediate update, so a
	 * lost reply cannot stop the refresh cycle for good.
	 */
	private final int watchDogTimeout = 5000;
	/**
	 * Periods at or above this value are scheduled on the timer; a negative period switches auto
	 * refresh off.
	 */
	private final int minimumTimerDelay = 0;

	/**
	 * @param project the project associated with the remote device image
	 */
	protected RemoteDeviceImageModel(final IProject project) {
		// Injected fields are filled only after construction, so nothing here may call the
		// services; auto refresh starts on with a period of 0.
		this.pendingStoreRequest = false;
		this.selectedProject = project;
		this.autoRefresh = true;
		isDirty = false;

		displayVisibleVarList = new HashMap<>();
		pendingSetupValuesRequests = new HashSet<>();
		pendingCurrentValuesRequests = new HashSet<>();
		pendingTasks = new ArrayList<>();
		// The Timer thread starts here and lives until preDestroyModel cancels it.
		updateTimer = new Timer();
		updatePeriod = 0;

		logger = Logger.getGlobal();
	}

	/**
	 * Destroys the internal data structures of this object, cleaning up the
	 * information pending inside.<br>
	 * 
	 */
	@PreDestroy
	public void preDestroyModel() {
		logger.info("Disposing remote device model.");
		// Pending tasks are cancelled before the timer itself, then the field is nulled so
		// requestData stops scheduling on a cancelled Timer, which would throw
		// IllegalStateException.
		if (updateTimer != null) {
			cleanupUpdateTimer();
			updateTimer.cancel();
			updateTimer = null;
		}
	}
	
	/**
	 * @return the current state of the model
	 */
	protected ERemoteDeviceImageModelState getStatus() {
		return currentState;
	}

	/**
	 * Decides whether the image must be rebuilt from the device: it is rebuilt when there is none
	 * yet, when the device reports a different table id than the image holds, or when the defaults
	 * identifiers differ. Example: image table "A", device "B" gives loadParamTable; equal ids and
	 * defaults give ON_LINE.
	 */
	protected IRemoteImageControllerRequest verifyParamTablesAlignment() {
		IRemoteImageControllerRequest result = null;

		boolean reinitializeDataModel = (deviceRoot == null);
		// Without a valid remote id or a reported table id, only a missing image causes a reload.
		if (isValidRemoteId()) {
			String remoteParamTableId = coreMgmService
					.getRemoteParamTableIdentifier(selectedProject);
			if (remoteParamTableId != null) {
				if (deviceRoot != null && !deviceRoot.getProjectIdentity().getParamTableId()
						.equals(remoteParamTableId))
					reinitializeDataModel = true;

				String deviceParamTableDefaultsId = coreMgmService
						.getRemoteParamTableDefaultsIdentifier(selectedProject);

				String projectParamTableDefaultsId = projectPreferenceService
						.getParamTableDefaultsIdentifier(selectedProject);

				// Null-safe inequality between the project and device defaults identifiers; the
				// device value is written into preferences before reloading so the retarget sees
				// it.
				if ((projectParamTableDefaultsId == null
						&& deviceParamTableDefaultsId != null)
						|| (projectParamTableDefaultsId != null
								&& deviceParamTableDefaultsId == null)
						|| (projectParamTableDefaultsId != null
								&& !projectParamTableDefaultsId
										.equals(deviceParamTableDefaultsId))) {
					projectPreferenceService.setParamTableDefaultsIdentifier(
							selectedProject, deviceParamTableDefaultsId);
					reinitializeDataModel = true;
				}
			}
		}

		if (reinitializeDataModel)
			result = loadParamTable();
		else
			result = new RemoteImageControllerRequest(
					ERemoteImageControllerRequestsKind.ON_LINE);
		return result;
	}

	/**
	 * Retargets the project to the device and turns the merge outcome into the next controller
	 * request.
	 */
	protected IRemoteImageControllerRequest loadParamTable() {
		final IXltpMergeResult mergeResult = retargetDeviceService
				.retargetDevice(selectedProject, null);
		return validateMergeResult(mergeResult);
	}

	/**
	 * Accepts the identifier only when it is non-null and differs from a new 16-byte array;
	 * connect, disconnect and the alignment checks are gated on this.
	 */
	private boolean isValidRemoteId() {
		if (remoteID != null && !Arrays.equals(remoteID, new byte[16])) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the merge level to a request: full match or invalid merge source go straight to
	 * GUI_OUT_OF_SYNC with the result, identity and system errors post an info message and wait
	 * for termination, and any level not listed returns null.
	 */
	private IRemoteImageControllerRequest validateMergeResult(
			final IXltpMergeResult mergeResult) {
		IRemoteImageControllerRequest result = null;
		switch (mergeResult.getMatchLevel()) {
		case PROJECT_FULL_MATCH:
		case INVALID_MERGE_DATA_SOURCE:
			result = new RemoteImageControllerRequest(
					ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC,
					mergeResult);
			break;
		case PROJECT_UUID_MISMATCH:
		case INVALID_REMOTE_ID:
		case INVALID_PARAM_TABLE_DATA_SOURCE:
		case SYSTEM_ERROR:
			postMergeResultInfoMessageToBroker(mergeResult);
			result = new RemoteImageControllerRequest(
					ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION);
			break;
		case PARAM_TABLE_ID_MISMATCH:
			// A table id mismatch with no exceptions is accepted automatically; otherwise the user
			// must decide how to merge.
			if (mergeResult.getExceptions().size() == 0) {
				mergeResult.setMergeMatchLevel(
						EMergeMatchLevel.DATA_MERGE_ACCEPTED);
				result = new RemoteImageControllerRequest(
						ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC,
						mergeResult);
			} else {
				result = new RemoteImageControllerRequest(
						ERemoteImageControllerRequestsKind.WAIT_USER_MERGE_REPLY,
						mergeResult);
			}
		default:
			break;
		}
		return result;
	}

	/**
	 * Stops timer work and forgets all pending and visible indexes, so replies arriving later are
	 * not treated as requested.
	 */
	protected void inhibitModelAccess() {
		cleanupUpdateTimer();

		clearPendingCurrentValuesRequests();
		clearPendingSetupValuesRequests();

		// Clean up requested widget list
		clearDisplayVisibleVarList();
	}

	/**
	 * Files are saved and defaults applied before the tree is published in the volatile field, so
	 * other threads never see a root without its defaults.
	 */
	protected void applyDataModelFromMergeResult(
			final IXltpMergeResult mergeResult) {
		storeParamTableAndXParToProject(mergeResult);
		importDefaultValuesFromRemote(mergeResult.getXmlRootNode());
		this.deviceRoot = mergeResult.getXmlRootNode();
	}

	protected IRemoteImageControllerRequest evaluateDeviceStatus() {
		ERemoteImageControllerRequestsKind kind = ERemoteImageControllerRequestsKind.DISCONNECTED;

		if (getConnectionStatus())
			kind = ERemoteImageControllerRequestsKind.ON_LINE;

		return new RemoteImageControllerRequest(kind);
	}

	/**
	 * Copies the table from the cache by the root's table id, then saves the values; failures go
	 * to both the platform log and the global logger and are not rethrown, so the caller still
	 * adopts the tree.
	 */
	private void storeParamTableAndXParToProject(
			final IXltpMergeResult mergeResult) {
		IXmlRootNode rootNode = mergeResult.getXmlRootNode();

		if (rootNode != null) {
			try {
				final String paramTableId = rootNode.getProjectIdentity()
						.getParamTableId();
				paramTableFilesService.importParamTableFromCache(
						selectedProject, paramTableId);
				paramTableSaveFileService.saveParamDataToFile(selectedProject,
						rootNode);
			} catch (final IOException | CoreException e) {
				final IStatus status = new Status(IStatus.ERROR,
						this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * With no defaults for the project the tree is left unchanged.
	 */
	private void importDefaultValuesFromRemote(
			final IXmlRootNode targetRootNode) {
		final IXmlDefaultsRootNode defaultsRoot = defaultsValueService
				.getDefaultsForProject(selectedProject);
		if (defaultsRoot != null)
			nodeValidationService.applyImportedDefaultValues(targetRootNode,
					defaultsRoot);
	}

	/**
	 * A status change received while no image exists is not recorded anywhere.
	 */
	protected void changeConnectionStatus(final boolean status) {
		if (deviceRoot != null)
			deviceRoot.setDeviceDisconnected(!status);
	}

	private boolean getConnectionStatus() {
		return deviceRoot != null ? !deviceRoot.getDeviceDisconnected() : false;
	}

	protected boolean getRemoteDeviceStatus() {
		return remoteDeviceStatus;
	}

	private void setRemoteDeviceStatus(final boolean remoteDeviceStatus) {
		this.remoteDeviceStatus = remoteDeviceStatus;
	}

	/**
	 * remoteID is refreshed from preferences even when the project later proves to have no valid
	 * id; the project must exist and be open.
	 */
	protected void connectRemoteDevice() {
		if (selectedProject.exists() && selectedProject.isOpen()) {
			remoteID = projectPreferenceService
					.getRemoteIDByteArray(selectedProject);
			if (isValidRemoteId()) {
				logger.info("Connecting remote device");
				paramService.connectRemoteDevice(remoteID);
			}
		}
	}

	/**
	 * Timer and pending state are cleared only if the image says connected, while the disconnect
	 * call depends only on the id being valid.
	 */
	protected void disconnectRemoteDevice() {
		if (getConnectionStatus()) {
			cleanupUpdateTimer();
			clearPendingCurrentValuesRequests();
			clearPendingSetupValuesRequests();
		}

		if (isValidRemoteId()) {
			logger.info("Disconnecting remote device.");
			paramService.disconnectRemoteDevice(remoteID);
		}
	}

	/**
	 * Cancelling and clearing under the lock keeps a task that is running from removing itself
	 * mid-iteration; purge then drops cancelled tasks from the timer queue.
	 */
	private void cleanupUpdateTimer() {
		synchronized (pendingTasks) {
			for (TimerTask item : pendingTasks)
				item.cancel();

			pendingTasks.clear();
		}

		clearWatchDogTimer();

		if (updateTimer != null)
			updateTimer.purge();
	}

	/**
	 * Creates a new one-shot task each call, so any earlier watchdog must be cleared first, as
	 * requestData does.
	 */
	private void setWatchDogTimer() {
		if (getConnectionStatus()) {
			watchDogTask = new TimerTask() {
				@Override
				public void run() {
					requestImmediateDataUpdate();
				}
			};

			updateTimer.schedule(watchDogTask, watchDogTimeout);
		}
	}

	/**
	 * Showing the table triggers an immediate refresh; hiding cancels nothing, but scheduled tasks
	 * skip their read while the table is hidden.
	 */
	protected void setParamTableVisible(
			final IRemoteImageControllerRequest request) {
		isParamTableDisplayVisible = request.getStatus();
		if (isParamTableDisplayVisible)
			requestImmediateDataUpdate();
	}

	private void clearWatchDogTimer() {
		if (watchDogTask != null) {
			watchDogTask.cancel();
			watchDogTask = null;
		}
	}

	/**
	 * A valid user reply resynchronizes the GUI with the merge result; anything else ends in
	 * termination.
	 */
	protected IRemoteImageControllerRequest manageMergeResultUserReply(
			final IXltpMergeResult mergeResult) {
		IRemoteImageControllerRequest result = null;
		if (mergeResult.isResultValid())
			result = new RemoteImageControllerRequest(
					ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC,
					mergeResult);
		else
			result = new RemoteImageControllerRequest(
					ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION);
		return result;
	}

	private void clearPendingCurrentValuesRequests() {
		synchronized (pendingCurrentValuesRequests) {
			pendingCurrentValuesRequests.clear();
		}
	}

	private void clearPendingSetupValuesRequests() {
		synchronized (pendingSetupValuesRequests) {
			pendingSetupValuesRequests.clear();
		}
	}

	private void clearDisplayVisibleVarList() {
		synchronized (displayVisibleVarList) {
			displayVisibleVarList.clear();
		}
	}

	/**
	 * On connection an unsaved-changes question takes precedence over alignment; on disconnection
	 * timers, current GUI fields and pending sets are cleared, while the visible-variable map is
	 * kept for the next connection.
	 */
	protected IRemoteImageControllerRequest manageDeviceStatusChange(
			final IRemoteImageControllerRequest request) {
		IRemoteImageControllerRequest result = null;

		setRemoteDeviceStatus(request.getStatus());

		if (getRemoteDeviceStatus()) {
			result = checkForLocalUnsavedChanges();
			if (result == null)
				result = verifyParamTablesAlignment();
		} else {
			result = new RemoteImageControllerRequest(
					ERemoteImageControllerRequestsKind.DISCONNECTED);

			cleanupUpdateTimer();

			clearGUIFields();

			clearPendingCurrentValuesRequests();
			clearPendingSetupValuesRequests();

			if (pendingStoreRequest)
				postErrorMessageToBroker(
						"The remote device has disconnected while storing parameters. Submit store command again after remote device re-connection.");
		}
		return result;
	}

	/**
	 * Returns null unless local changes exist and the project's table id differs from the
	 * device's, letting the caller go on to alignment.
	 */
	private IRemoteImageControllerRequest checkForLocalUnsavedChanges() {
		IRemoteImageControllerRequest result = null;
		if (isDirty) {
			String remoteSignature = coreMgmService
					.getRemoteParamTableIdentifier(selectedProject);
			final String parId = projectPreferenceService
					.getParamTableIdentifier(selectedProject);
			if (!parId.equals(remoteSignature))
				result = new RemoteImageControllerRequest(
						ERemoteImageControllerRequestsKind.WAIT_USER_SAVE_DATA_REPLY);
		}
		return result;
	}

	/**
	 * Yes saves, No drops the dirty flag; either way alignment is then checked again.
	 */
	protected IRemoteImageControllerRequest performSaveDataAsPerUserRequest(
			final boolean userReply) {
		if (userReply)
			saveDataToFile();
		else
			setDirty(false);
		return verifyParamTablesAlignment();
	}

	/**
	 * Lookup priority: an explicit variable node, then a non-negative remote index, then a String
	 * value used as the search key; null when none matches.
	 */
	private IXmlVariableDefinition findSelectedNode(
			final IRemoteImageControllerRequest request) {
		IXmlVariableDefinition result = null;
		if (request.getNode() != null
				&& request.getNode() instanceof IXmlVariableDefinition) {
			result = (IXmlVariableDefinition) request.getNode();
		} else if (request.getRemoteIndex() >= 0) {
			result = valueUpdateService.findTargetNodeInTree(deviceRoot,
					request.getRemoteIndex());
		} else if (request.getValue() instanceof String) {
			result = valueUpdateService.findTargetNodeInTree(deviceRoot,
					(String) request.getValue());
		}
		return result;
	}

	protected void copyToRemote(final IRemoteImageControllerRequest request) {
		final IXmlVariableDefinition selectedNode = findSelectedNode(request);
		if (selectedNode != null)
			copySetupValueToCurrentValue(selectedNode);
	}

	/**
	 * Scheduled refresh tasks are cancelled before the setup reads are sent; refreshing resumes
	 * through requestCurrentValuesRefresh once replies arrive.
	 */
	protected void copyToSetup(final IRemoteImageControllerRequest request) {
		cleanupUpdateTimer();
		final IXmlVariableDefinition selectedNode = findSelectedNode(request);
		if (selectedNode != null) {
			copyNodeToSetup(selectedNode);
		}
	}

	/**
	 * OVERRIDE lets a default value be written even to a read-only variable.
	 */
	protected void restoreDefaultValueToSetup(final IRemoteImageControllerRequest request) {
		final IXmlVariableDefinition selectedNode = findSelectedNode(request);
		if (selectedNode != null) {
			Object valueToRestore = request.getValue();
			if (valueToRestore != null && valueToRestore instanceof String) {
				internalChangeSetupValue(selectedNode, (String) valueToRestore,
						ESetupValueReadOnlyUpdatePolicy.OVERRIDE);
			}
		}
	}

	/**
	 * Writes the node if it has a remote index, a non-empty setup value and an access mode other
	 * than ReadOnly (no notes counts as writable), then recurses into the children regardless, so
	 * a container without an index still has its children written.
	 */
	private void copySetupValueToCurrentValue(
			final IXmlVariableDefinition selectedNode) {
		if (getConnectionStatus()) {
			final IXmlAnnotationsBase notes = selectedNode.getXltpNote();
			if (selectedNode.getRemoteIndex() >= 0) {
				final String newValue = selectedNode.getSetupValue();
				if (newValue != null && !newValue.equals("")
						&& (notes == null || notes
								.getAccessMode() != EAccessMode.ReadOnly))
					writeDataToRemote(selectedNode);
			}

			List<IXmlVariableDefinition> children = selectedNode
					.getDefinedVariables();
			if (children != null) {
				for (IXmlVariableDefinition item : children)
					copySetupValueToCurrentValue(item);
			}
		}
	}

	protected void copyAllNodesToRemote() {
		List<IXmlCommonInterface> nodes = valueUpdateService
				.findRemoteVariablesNodes(deviceRoot);
		for (IXmlCommonInterface item : nodes) {
			if (item instanceof IXmlVariableDefinition)
				copySetupValueToCurrentValue((IXmlVariableDefinition) item);
		}
	}

	protected void copyAllNodesToSetup() {
		List<IXmlCommonInterface> nodes = valueUpdateService
				.findRemoteVariablesNodes(deviceRoot);
		for (IXmlCommonInterface item : nodes) {
			if (item instanceof IXmlVariableDefinition)
				copyNodeToSetup((IXmlVariableDefinition) item);
		}
	}

	/**
	 * A node without a remote index is a group: each descendant the service reports with an index
	 * of 0 or more gets its own setup read.
	 */
	private void copyNodeToSetup(final IXmlVariableDefinition selectedNode) {
		if (getConnectionStatus()) {
			final int selectedNodeIndex = selectedNode.getRemoteIndex();
			if (selectedNodeIndex < 0) {
				List<IXmlCommonInterface> children = valueUpdateService
						.findRemoteVariablesNodes(selectedNode);
				for (IXmlCommonInterface item : children) {
					int index = item.getRemoteIndex();
					if (index >= 0)
						addSetupValueRequest(index);
				}
				return;
			}

			addSetupValueRequest(selectedNodeIndex);
		}
	}

	/**
	 * The read is sent only when no current-value read is pending for the index, since one reply
	 * satisfies both sets. Example: index 7 already awaiting its current value is only marked, and
	 * its single reply updates both setup and current value.
	 */
	private void addSetupValueRequest(final int remoteIndex) {
		synchronized (pendingSetupValuesRequests) {
			pendingSetupValuesRequests.add(remoteIndex);
			synchronized (pendingCurrentValuesRequests) {
				if (!pendingCurrentValuesRequests.contains(remoteIndex))
					paramService.readParamFromRemote(remoteID, remoteIndex);
			}
		}
	}

	/**
	 * Index and bytes are read under the node's monitor so they match each other; a number-format
	 * or arithmetic failure in conversion means nothing is written.
	 */
	private boolean writeDataToRemote(
			final IXmlVariableDefinition selectedNode) {
		boolean result = false;
		if (selectedNode != null
				&& selectedNode instanceof IXmlVariableDefinition) {
			try {
				int varAddressOnRemote = -1;
				byte[] newValue = null;
				synchronized (selectedNode) {
					varAddressOnRemote = selectedNode.getRemoteIndex();
					newValue = valueUpdateService.getSetupValueAsByteArray(deviceRoot, selectedNode);
				}
				if (varAddressOnRemote >= 0 && newValue != null)
					paramService.writeParamToRemote(remoteID,
							varAddressOnRemote, newValue);
			} catch (final NumberFormatException | ArithmeticException e) {

			}
		}
		return result;
	}

	/**
	 * Variables without a remote index use DISCARD, device-backed ones CONSIDER, for the read-only
	 * policy.
	 */
	protected void changeSetupValue(
			final IRemoteImageControllerRequest request) {
		final IXmlVariableDefinition selectedNode = findSelectedNode(request);
		if (selectedNode != null) {
			final Object newValue = request.getValue();
			if (newValue instanceof String) {
				if (selectedNode.getRemoteIndex() < 0)
					internalChangeSetupValue(selectedNode, (String)newValue, ESetupValueReadOnlyUpdatePolicy.DISCARD);
				else
					internalChangeSetupValue(selectedNode, (String)newValue, ESetupValueReadOnlyUpdatePolicy.CONSIDER);
			}
		}
	}
	
	/**
	 * The OR with isDirty keeps the flag set once any change succeeded; invalid data posts the
	 * exception's reason, or a fallback naming the variable.
	 */
	private void internalChangeSetupValue(final IXmlVariableDefinition selectedNode, String newValue, ESetupValueReadOnlyUpdatePolicy overrideReadOnly) {
		try {
			setDirty(nodeValidationService.changeSetupValue(deviceRoot, selectedNode,
					newValue, overrideReadOnly) || isDirty);
		} catch (final XmlInvalidDataException e) {
			postErrorMessageToBroker(e.getReason() != null ? e.getReason()
					: new StringBuilder("Invalid setup value set to variable ")
							.append(e.getName()).toString());
		}
	}
	
	/**
	 * Handles a read reply: the node comes from the cache or a tree search, both pending checks
	 * remove the index, a pending setup read overwrites the setup value and marks dirty, and a
	 * wanted current value is written, otherwise its field is cleared.
	 */
	protected void updateValueInDeviceImage(
			final IRemoteImageControllerRequest requestValue) {
		if (getConnectionStatus() && requestValue.getByteArrayValue() != null) {
			final int indexToUpdate = requestValue.getRemoteIndex();

			if (indexToUpdate >= 0) {
				boolean wasSetupPending, wasCurrentPending;
				IXmlVariableDefinition node = deviceRoot
						.findCachedNode(indexToUpdate);
				if (node == null)
					node = valueUpdateService
							.findTargetNodeInTree(deviceRoot, indexToUpdate);

				wasSetupPending = checkIfSetupValueRequestPending(
						indexToUpdate);
				wasCurrentPending = checkIfCurrentValueRequestPending(
						indexToUpdate);

				if (wasSetupPending) {
					valueUpdateService.changeSetupValueInNode(deviceRoot, node,
							requestValue.getByteArrayValue());
					setDirty(true);
				}

				if (wasCurrentPending) {
					valueUpdateService.changeCurrentValueInNode(deviceRoot,
							node, requestValue.getByteArrayValue());
				} else
					clearCurrentFieldForRemoteIndex(indexToUpdate);

				// Example: visible indexes 3 and 5 requested; the reply for 3 leaves 5 pending so
				// nothing happens, and the reply for 5 empties the set and schedules both again
				// after updatePeriod.
				requestCurrentValuesRefresh();
			}
		}
	}

	/**
	 * @param remoteIndex
	 * @return true if a value change request must take place after a value update
	 */
	private boolean checkIfSetupValueRequestPending(final int remoteIndex) {
		boolean result = false;
		synchronized (pendingSetupValuesRequests) {
			result = pendingSetupValuesRequests.remove(remoteIndex);
		}
		return result;
	}

	/**
	 * @param remoteIndex
	 * @return true if a value update request must take place after a value update
	 */
	private boolean checkIfCurrentValueRequestPending(final int remoteIndex) {
		// True also for any displayed index even without a pending read, but always false while
		// auto refresh is off, which makes the caller clear the current field.
		boolean result = false;
		synchronized (pendingCurrentValuesRequests) {
			result = pendingCurrentValuesRequests.remove(remoteIndex);
		}
		synchronized (displayVisibleVarList) {
			result |= displayVisibleVarList.containsKey(remoteIndex);
		}
		if (result && autoRefresh)
			return true;
		return false;
	}

	/**
	 * Starts the next round only once every outstanding current-value reply has arrived.
	 */
	private void requestCurrentValuesRefresh() {
		boolean isUpdateNeeded = false;
		synchronized (pendingCurrentValuesRequests) {
			isUpdateNeeded = pendingCurrentValuesRequests.isEmpty();
		}
		if (isUpdateNeeded)
			requestDataUpdate(this.updatePeriod);
	}

	/**
	 * Writing an empty byte array blanks the current value for that index.
	 */
	private void clearCurrentFieldForRemoteIndex(final int index) {
		valueUpdateService.changeCurrentValueInNode(deviceRoot, index,
				new byte[] {});
	}

	/**
	 * The flag is set before the request so a disconnect before the result can be reported.
	 */
	protected void storeData() {
		if (getConnectionStatus()) {
			logger.info("Store data requested.");
			pendingStoreRequest = true;
			paramService.storeRemoteDeviceParams(remoteID);
		}
	}

	/**
	 * Clears the watchdog, schedules a read after the period (or reads at once for a negative
	 * one), then arms a fresh watchdog for 5000 ms later.
	 */
	private void requestData(final int index, final long period) {
		if (getConnectionStatus() && updateTimer != null) {
			clearWatchDogTimer();

			if (period >= minimumTimerDelay) {
				TimerTask variableUpdateTask = new TimerTask() {
					@Override
					public void run() {
						// Visibility is checked when the task runs, not when it was scheduled.
						if (isParamTableDisplayVisible)
							paramService.readParamFromRemote(remoteID, index);

						synchronized (pendingTasks) {
							if (pendingTasks.contains(this))
								pendingTasks.remove(this);
						}
					}
				};

				// Removes cancelled tasks from the timer queue before adding a new one.
				updateTimer.purge();

				synchronized (pendingTasks) {
					pendingTasks.add(variableUpdateTask);
				}

				updateTimer.schedule(variableUpdateTask, period);
			} else {
				paramService.readParamFromRemote(remoteID, index);
			}

			setWatchDogTimer();
		}
	}

	/**
	 * Set add returns false for an index already awaiting a reply, so each index has at most one
	 * read in flight.
	 */
	private void requestCurrentData(final int index, final long period) {
		if (autoRefresh && isParamTableDisplayVisible) {
			boolean toDoRemoteRequest = false;
			synchronized (pendingCurrentValuesRequests) {
				toDoRemoteRequest = pendingCurrentValuesRequests.add(index);
			}
			if (toDoRemoteRequest)
				requestData(index, period);
		}
	}

	/**
	 * Keys are copied under the lock and requested outside it, so the per-index calls never hold
	 * the map's lock while taking the pending set's lock.
	 */
	private void requestDataUpdate(final long period) {
		if (getConnectionStatus() && autoRefresh) {
			Integer[] valuesToRequest = null;
			synchronized (displayVisibleVarList) {
				valuesToRequest = displayVisibleVarList.keySet().toArray(
						new Integer[displayVisibleVarList.keySet().size()]);
			}

			if (valuesToRequest != null) {
				for (int item : valuesToRequest)
					requestCurrentData(item, period);
			}
		}
	}

	/**
	 * The pending set is cleared first; otherwise every index still marked would be rejected as a
	 * duplicate and nothing would be requested.
	 */
	protected void requestImmediateDataUpdate() {
		if (getConnectionStatus()) {
			cleanupUpdateTimer();
			clearPendingCurrentValuesRequests();
			requestDataUpdate(0);
		}
	}

	protected void setParamSignature(final IRemoteImageControllerRequest request) {
		final Object value = request.getValue();
		final boolean isByteArray = (value instanceof byte[]);
	}

	/**
	 * Reads the written index back so the image shows the device's value.
	 */
	protected void setWriteResult(final IRemoteImageControllerRequest request) {
		if (getConnectionStatus())
			paramService.readParamFromRemote(remoteID, request.getRemoteIndex());
	}

	/**
	 * The first four bytes are read as a big-endian int (ByteBuffer default). 0x01 is success and
	 * anything else failure; codes from 0x10 up also post an error message. Example: 0x02 posts
	 * failure only, 0x12 posts failure and the error text.
	 */
	protected void setStoreResult(final IRemoteImageControllerRequest request) {
		pendingStoreRequest = false;

		ByteBuffer wrapper = ByteBuffer.wrap(request.getByteArrayValue());
		final int opResult = wrapper.getInt();

		if (opResult == 0x01) {
			logger.info("Store data successfully completed");
			postStoreResultToBroker(true);
		} else {
			logger.severe(new StringBuilder(
					"Store data failed with error code 0x")
							.append(Integer.toHexString(opResult)).toString());
			postStoreResultToBroker(false);
		}

		if (opResult >= 0x10) {
			String message = new StringBuilder(
					"An error occured while storing parameters. Storing operation returned error code 0x")
							.append(Integer.toHexString(opResult)).toString();
			postErrorMessageToBroker(message);
		}
	}

	/**
	 * The value must be a Long. A period of 0 or more turns refresh on and requests immediately; a
	 * negative one turns it off, cancels timers and blanks the displayed current fields. Example:
	 * 500 gives rounds 500 ms apart, -1 stops refreshing.
	 */
	protected void changeAutoRefresh(final IRemoteImageControllerRequest request) {
		updatePeriod = ((Long) request.getValue()).longValue();
		updatePeriod = (updatePeriod < minimumTimerDelay
				&& updatePeriod >= 0 ? 0 : updatePeriod);
		autoRefresh = updatePeriod >= minimumTimerDelay;
		if (autoRefresh)
			requestImmediateDataUpdate();
		else {
			cleanupUpdateTimer();
			clearGUIFields();
		}
	}

	/**
	 * The lock is held while every displayed field is blanked.
	 */
	private void clearGUIFields() {
		synchronized (displayVisibleVarList) {
			for (int item : displayVisibleVarList.keySet())
				clearCurrentFieldForRemoteIndex(item);
		}
	}

	/**
	 * On success the dirty flag is cleared and posted; on failure or exception only an error is
	 * posted and the flag stays as it was.
	 */
	protected boolean saveDataToFile() {
		boolean result = false;
		try {
			result = paramTableSaveFileService.saveParamDataToFile(selectedProject, deviceRoot);
			if (result) {
				isDirty = !result;
				postDirtyChangeMessageToBroker();
			} else
				postErrorMessageToBroker("Param Table save operation to file failed");
		} catch (CoreException | IOException e) {
			postErrorMessageToBroker("Param Table save operation to file failed");
		}
		return result;
	}

	/**
	 * Posts on every call, even when the value does not change.
	 */
	protected void setDirty(final boolean dirty) {
		isDirty = dirty;
		postDirtyChangeMessageToBroker();
	}

	/**
	 * The value must be a Map from remote index to mapped value; negative keys are skipped. Adding
	 * stores or replaces the mapping and requests data only for newly shown indexes; removing
	 * needs a matching value, so with 4 mapped to 10 then 11, removing (4,10) leaves 4 mapped to
	 * 11.
	 */
	protected void changeVisibilityList(
			final IRemoteImageControllerRequest request) {
		final boolean status = request.getStatus();
		final Map<Integer, Integer> changedMapping = (Map<Integer, Integer>) request
				.getValue();

		final Set<Integer> changedKeys = changedMapping.keySet();

		for (int remoteIndex : changedKeys) {
			if (remoteIndex >= 0) {
				final int mappedValue = changedMapping.get(remoteIndex);
				boolean toRequest = false;

				synchronized (displayVisibleVarList) {
					if (status) {
						toRequest = !displayVisibleVarList
								.containsKey(remoteIndex);
						displayVisibleVarList.put(remoteIndex, mappedValue);
					} else if (displayVisibleVarList.containsKey(remoteIndex)
							&& displayVisibleVarList.get(remoteIndex) == mappedValue)
						displayVisibleVarList.remove(remoteIndex,
								mappedValue);
				}

				if (status && toRequest)
					requestCurrentData(remoteIndex, 0);
			}
		}
	}

	/**
	 * Sends the store outcome, true only for result code 0x01.
	 */
	protected void postStoreResultToBroker(final boolean result) {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("STORE_RESULT", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/STORE_RESULT",
				eventContent);
	}

	protected void postCloseGUICommand() {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/REQ/CLOSEGUI",
				eventContent);
	}

	protected void postUpdateGUIMessageToBroker() {
		logger.info(new StringBuilder(String.valueOf(selectedProject.getName()))
				.append(" postUpdateGUIMessageToBroker()").toString());
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("DIRTY", isDirty);
		eventBroker.post(
				"REMOTE_DEV_DATA_BROKER_TOPIC/ANS/PARAM_TABLE_GUI_UPDATE",
				eventContent);
	}

	protected void postDirtyChangeMessageToBroker() {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("DIRTY", isDirty);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/CHANGE_DIRTY",
				eventContent);
	}

	protected void postErrorMessageToBroker(final String message) {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("ERROR_MESSAGE", message);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE",
				eventContent);
	}

	/**
	 * Asks the user whether to save local changes before the device's new table is taken.
	 */
	protected void postSaveRequestToBroker() {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("SAVE_MESSAGE",
				"Remote device parameter table has changed but pending changes are present in local parameter table setup.\nPress Yes to save local changes or No to discard.");
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/SAVE_PENDING",
				eventContent);
	}

	protected void postMergeResultInfoMessageToBroker(
			final IXltpMergeResult mergeResult) {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("MERGE_RESULT", mergeResult);
		eventBroker.post(
				"REMOTE_DEV_DATA_BROKER_TOPIC/ANS/MERGE_RESULT_INFO_MESSAGE",
				eventContent);
	}

	protected void postUserManageMergeResultMessageToBroker(
			final IXltpMergeResult mergeResult) {
		final Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", selectedProject);
		eventContent.put("MERGE_RESULT", mergeResult);
		eventBroker.post(
				"REMOTE_DEV_DATA_BROKER_TOPIC/ANS/USER_MANAGE_MERGE_RESULT",
				eventContent);
	}
}
