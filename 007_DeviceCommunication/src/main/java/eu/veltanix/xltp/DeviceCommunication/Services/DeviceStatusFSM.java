package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.ISystemResourceService;
import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolStatusWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;
import eu.veltanix.xltp.Project.IDeviceStatusFilesService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.osgi.service.event.Event;

/**
 * <h1>Device Status Finite State Machine</h1>
 *
 * This class implements an finite state machine to manage the remote device
 * status.
 */
public class DeviceStatusFSM extends Thread {

	/**
	 * Buffer to receive external data to be processed by the FSM.
	 */
	private volatile LinkedBlockingQueue<Event> pipeDataToProcess;

	/**
	 * Check if the FSM is running or have received a stop operation
	 */
	private boolean isRunning;

	/**
	 * Device status files service OSGI reference
	 */
	@Inject
	private IDeviceStatusFilesService deviceStatusFilesService;

	@Inject
	private ICoreCommunication coreCommService;

	@Inject
	private IXltpProjectPreferences projectPreferences;

	@Inject
	private ISystemResourceService sysresService;
	@Inject
	private IEclipseContext context;
	@Inject
	private IRemoteDeviceInfoStatusManager deviceInfoStatusManager;

	/**
	 * Bridge to the Remote Info Status controller
	 */
	private IRemoteDeviceInfoStatusController deviceInfoStatusController;

	/**
	 * Remote ID (Globally Unique) managed by the remote connector
	 */
	private byte[] remoteID = new byte[16];

	/**
	 * The XLTP project instance being processed by the FSM
	 */
	private IProject project;

	/**
	 * Instance of DeviceConnector to perform remote operations in the specific
	 * remote unit connected to the project.
	 */
	private ProtocolStatusWrapper remoteDeviceConnector;

	/**
	 * Current FSM state
	 */
	private volatile EDeviceStatusFSMState currentState;

	/**
	 * Next FSM state
	 */
	private volatile EDeviceStatusFSMState newState;

	/**
	 * Scheduler Task to update the rollup events marker from the remote device
	 */
	private Timer eventsTimer = null;

	/**
	 * Task to cycle through the active alarm of the remote device to update the
	 * rollup events marker
	 */
	private TimerTask eventsUpdateTask;
	/**
	 * Index to manage the number of active events cycling
	 */
	private volatile int eventIndex;
	/**
	 * List of the active events reported by the remote system
	 */
	private List<Integer> activeEventsFromRemote;

	/**
	 * Reported remote system power state
	 */
	private int[] remotePowerStates;

	/**
	 * A semaphore for critical section between the system error events and
	 * notification alarms active events rotation
	 */
	private Object systemStatusChangeCriticalEventSemaphore;
	/**
	 * A boolean to perform the quick exit from the cycling alarms task to event
	 * update task if the alarm rotation task is not already started
	 */
	private volatile boolean systemStatusChangeCriticalEventStop;
	/**
	 * Current system error event message active
	 */
	private String systemStatusChangeCriticalEventMessage;

	/**
	 * Semaphore to manage the WorkSpaceJob called to update the device name
	 * marker
	 */
	private Object changeNameJobSemaphore;

	/**
	 * Instance of the WorkSpaceJob called to update the device name marker
	 */
	private WorkspaceJob changeNameJob;

	/**
	 * The system Error Event reported for the remote system
	 */
	private IXmlAnnotationsEvent systemErrorEvent;

	/**
	 * A configuration to enable the cross check between the local paramtable and
	 * the remote one.
	 */
	private final boolean doLocalRemoteCrossCheck = false;

	private IEclipsePreferences.IPreferenceChangeListener preferencesChangeListener;

	/**
	 * The DeviceStatusFSM class constructor
	 *
	 * @param project The XLTP project instance being processed by the FSM
	 * @param remoteDeviceConnector Instance of DeviceConnector to perform remote
	 * operations in the specific remote unit connected to the project.
	 */
	public DeviceStatusFSM(IProject project, ProtocolStatusWrapper remoteDeviceConnector) {

		this.project = project;
		this.remoteDeviceConnector = remoteDeviceConnector;
		// Both states start equal, so no state task runs until an event leads to a different
		// state.
		currentState = EDeviceStatusFSMState.INIT;
		newState = EDeviceStatusFSMState.INIT;
		setName("Device Status FSM " + project.getName());
		pipeDataToProcess = new LinkedBlockingQueue<>();
		systemStatusChangeCriticalEventSemaphore = new Object();
		// Starts stopped, so no rotation tick can act before executeEventUpdateTask schedules one.
		systemStatusChangeCriticalEventStop = true;
		changeNameJobSemaphore = new Object();
	}

	/**
	 * Contains the initial setup of the FSM when it is added to the OSGI context.
	 * Creates the system error event instance, build the
	 * controller to the remote info status manager to receive updates from the
	 * remote system, build the preference listener to monitor the project
	 * configuration changes , register the listener to the project preferences
	 * service, start the thread. When the thread is started successfully it is
	 * added the first event to the processing queue of the FSM to start the
	 * processing of the new device onboarded.
	 */
	@PostConstruct
	public void postConstruct() {
		// Created before the thread starts, because doSystemStatusChangeTask uses it without a
		// null check.
		systemErrorEvent = deviceStatusFilesService.createSystemEvent();
		this.deviceInfoStatusController = deviceInfoStatusManager.getControllerForProject(this.project, this);
		initializePreferenceChangeListener();
		projectPreferences.addPropertyChangeListener(project, preferencesChangeListener);
		// Must be true before start(), otherwise run() would exit at once.
		isRunning = true;
		start();

		Map<java.lang.String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", project);
		// STARTED is the first event. The unbounded queue already exists, so queueing it after
		// start() loses nothing.
		Event startEvent = new Event("REMOTE_DEV_STATUS_BROKER_TOPIC/STARTED", eventContent);
		addDataToProcess(startEvent);
	}

	/**
	 * Perform the unregister from external service when this instance is pre
	 * destroyed by the OSGI container
	 */
	@PreDestroy
	public void predestroy() {
		// The controller is released and set to null here. Tasks that reach it afterwards depend
		// on the thread having stopped first.
		projectPreferences.removePropertyChangeListener(project, preferencesChangeListener);
		deviceInfoStatusManager.releaseControllerForProject(this.project, this);
		this.deviceInfoStatusController = null;
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				processPipeData();
			} catch (InterruptedException exp) {
				// Restores the interrupt flag that take() cleared before the loop ends.
				Thread.currentThread().interrupt();
				isRunning = false;
			}

		}
		Logger.getGlobal().info("Terminating device status FSM for " + project.getName());
		// Stop timer threads if any
		terminateTimers();
		// Uninjection happens only after the loop and timers have stopped, so event handling ends
		// together with the thread.
		ContextInjectionFactory.uninject(this, context);
	}

	/**
	 * Initialize the preference change listener. Receive information about the
	 * changing in the preferences (ParTable OID and HWID) since it changes the
	 * device connection status and provide filter to issue the appropriate FSM
	 * event.
	 */
	private void initializePreferenceChangeListener() {
		preferencesChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {

			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// When the consoleMode system property is set to any value, preference changes
				// queue no events.
				if (System.getProperty("eu.veltanix.xltp.consoleMode") == null) {
					if (event.getKey().equals("ParID")) {
						// Time to check if the board is valid for this project
						Map<java.lang.String, Object> eventContent = new HashMap<>();
						eventContent.put("SELECTED_PROJECT", project);
						addDataToProcess(
								new Event("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE", eventContent));
					} else if (event.getKey().equals("HWID")) {
						Map<java.lang.String, Object> eventContent = new HashMap<>();
						eventContent.put("SELECTED_PROJECT", project);
						addDataToProcess(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC/REGISTER", eventContent));
					}
				}

			}
		};

	}

	/**
	 * Processing of the event from the pipeline called from the thread start. This
	 * method may wait for the new event added in the data processing queue using
	 * the synchronized take() method from the pipeline buffer. Once the instance
	 * has a new event to be processed it continue the processing searching the
	 * next state from the current event using a trigger for the current event of
	 * the Finite State Machine.
	 * 
	 * @throws InterruptedException
	 */
	private void processPipeData() throws InterruptedException {
		Event request = null;
		if (isRunning) {
			// Blocks until an event arrives. An interrupt while waiting leaves through run(),
			// which restores the flag and ends the loop.
			request = pipeDataToProcess.take();
			if (request != null) {
				// Get new state from event, return current if event is
				// unsupported
				newState = currentState.nextState(currentState, request, project);
				// Get new state tasks to perform
				processStateChange(request);
			}
		}
	}

	/**
	 * Start a new work space job to update the resource marker to provide a short
	 * string as a friendly name for the remote device using the remote ID string
	 * ID if the remote name is not available.
	 * 
	 * @param friendlyName The disclosed short string as a friendly name for the
	 *                     remote device
	 */
	private void updateNameMarker(String friendlyName) {
		// Update the project connection status
		final String name = friendlyName == null ? currentState.getConnectionStatus() : friendlyName;

		// A null name falls back to the current state's connection status, taken at call time.
		// Cancelling the previous job keeps a queued older name from being written after this one.
		synchronized (changeNameJobSemaphore) {
			if (changeNameJob != null) {
				changeNameJob.cancel();
			}
			changeNameJob = new WorkspaceJob("Set device name Marker") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					// The job takes the same lock as the scheduling block, so its body cannot run
					// while a replacement is being created. The lock order is
					// changeNameJobSemaphore, then project.
					synchronized (changeNameJobSemaphore) {
						try {
							synchronized (project) {
								IMarker marker = getResourceMarker();
								if (marker != null) {
									marker.setAttribute("DeviceName", name);
									// The job is released only after the marker was written.
									// Otherwise it stays referenced, and the next call cancels it.
									changeNameJob = null;
								}
							}
						} catch (CoreException e) {
							IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(),
									e);
							ResourcesPlugin.getPlugin().getLog().log(status);
							Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
						}
					}
					return Status.OK_STATUS;
				}
			};
			changeNameJob.setPriority(Job.SHORT);
			changeNameJob.schedule();
		}
	}

	/**
	 * Called from the FSM thread, the preference listener, the event broker and postConstruct, so
	 * only the thread-safe queue is touched here.
	 */
	public void addDataToProcess(Event newValue) {
		try {
			// The queue is unbounded, so put() does not wait for space. It throws only when the
			// calling thread is interrupted, and then the event is lost after logging.
			pipeDataToProcess.put(newValue);
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * After the event has been processed to determine the new state, it is time to
	 * process the tasks related to the state and determine if it is necessary to
	 * produce a new event to continue the workflow of the FSM
	 * 
	 * @param request The current event processed for the given state
	 */
	private void processStateChange(Event request) {
		// State tasks run only when the state actually changes, so an event that maps back to the
		// current state does no work and queues no follow-up.
		if (currentState != newState) {
			currentState = newState;
			String newTopic = null;
			switch (currentState) {
			case INIT:
				newTopic = doInitTask(request);
				break;
			case SYSTEM_ERROR:
				newTopic = doSystemErrorTask(request);
				break;
			case INVALID_REMOTE_ID:
				newTopic = doInvalidRemoteIdTask(request);
				break;
			case UNREGISTERED:
				newTopic = doUnregisteredTask(request);
				break;
			case REGISTERED:
				newTopic = doRegisteredTask(request);
				break;
			case SYSTEM_STATUS_CHANGE:
				newTopic = doSystemStatusChangeTask(request);
				break;
			case CONNECTED:
				newTopic = doConnectedTask(request);
				break;
			case REQUEST_SIGNATURE:
				newTopic = doRequestSignatureTask(request);
				break;
			case VERIFY_SIGNATURE:
				newTopic = doVerifySignatureTask(request);
				break;
			case MANAGE_EVENTS:
				newTopic = doManageEventsTask(request);
				break;
			case MANAGE_POWER_STATES:
				newTopic = doManagePowerStatesTask(request);
				break;
			case IDLE:
				newTopic = doIdleTask(request);
				break;
			case PROJECT_MISMATCH:
				newTopic = doProjectMismatchTask(request);
				break;
			case PARAM_TABLE_MISMATCH:
				newTopic = doParamTableMismatchTask(request);
				break;
			case SIGNATURE_REQUEST_FAILED:
				newTopic = doSignatureRequestFailedTask(request);
				break;
			case STOP:
				newTopic = doStopTask(request);
				break;
			}
			// The follow-up topic goes to the tail of the queue, so any events already waiting are
			// processed before it.
			if (newTopic != null) {
				Map<java.lang.String, Object> eventContent = new HashMap<>();
				eventContent.put("SELECTED_PROJECT", project);
				Event newEvent = new Event(newTopic, eventContent);
				addDataToProcess(newEvent);
			}
		}

	}

	private String doSystemErrorTask(Event request) {
		// Power states are discarded, so the power marker shows -1 from here on, whatever the
		// connection state.
		updateNameMarker(currentState.getConnectionStatus());
		remotePowerStates = null;
		updatePowerMarker();
		return null;
	}

	private String doSignatureRequestFailedTask(Event request) {
		return null;
	}

	private String doManagePowerStatesTask(Event request) {
		executePowerUpdateTask(request);
		return "REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE";
	}

	private String doManageEventsTask(Event request) {
		String result = "REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE";
		try {
			executeEventUpdateTask(request);
		} catch (ParamTableSystemErrorException e) {
			// A controller failure turns the event update into a system error instead of returning
			// to idle.
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR";
		}
		return result;
	}

	private String doIdleTask(Event request) {
		return null;
	}

	private String doStopTask(Event request) {
		isRunning = false;
		executeStopTask();
		// Events still queued are dropped here. Because isRunning is already false, run() leaves
		// its loop after this event and does the shutdown work there.
		pipeDataToProcess.clear();
		return "REMOTE_DEV_STATUS_BROKER_TOPIC/STOP";

	}

	private String doParamTableMismatchTask(Event request) {
		// Update Name marker
		updateNameMarker(null);
		// Request the remote signature again
		executeRequestSignatureTask();
		return null;
	}

	private String doProjectMismatchTask(Event request) {
		// Update power marker
		updatePowerMarker();

		// Idle, waiting application reinitialization on remote device
		return null;
	}

	private String doVerifySignatureTask(Event request) {
		return requestDeviceNotifications();
	}

	private String doRequestSignatureTask(Event request) {
		return requestDeviceSignature();

	}

	private String doConnectedTask(Event request) {

		return verifyProject();
	}

	/**
	 * The old registration is torn down first, while remoteID still holds the previous ID.
	 * registerDevice() then replaces it with the ID from the preferences.
	 */
	private String doRegisteredTask(Event request) {
		executeDisconnectTask();
		return registerDevice();
	}

	private String doUnregisteredTask(Event request) {

		unregisterDevice();

		sysresService.invalidateSysresData(project);

		cleanupInfoFromDevice();

		String result = null;

		// Only the STARTED event moves on to REGISTER. Reaching UNREGISTERED any other way leaves
		// the FSM there until an outside event arrives.
		if (request.getTopic().equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STARTED")) {
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/REGISTER";
		}
		return result;
	}

	private String doInvalidRemoteIdTask(Event request) {
		updateNameMarker(null);
		updatePowerMarker();
		return null;

	}

	private String doInitTask(Event request) {
		return null;
	}

	private void cleanupInfoFromDevice() {
		// Clear events
		clearEvents();
		// Update Name marker
		updateNameMarker(null);
		// Run setMarkerAttribute in a new job
		updatePowerMarker();
	}

	private void executeDisconnectTask() {
		// Update Name marker
		updateNameMarker(null);
		// Not connected!
		updatePowerMarker();
		clearEvents();
		unregisterDevice();
	}

	private String requestDeviceNotifications() {

		String result = null;
		try {
			// A false return or an exception yields null, so the FSM stays in VERIFY_SIGNATURE
			// until another event arrives.
			if (remoteDeviceConnector.requestNotifications(remoteID)) {
				result = "REMOTE_DEV_STATUS_BROKER_TOPIC/WAITING_NOTIFICATIONS";
			}
		} catch (WrapperException e) {
			String message = e.getMessage() + " verifying signature for remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(message);
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		}
		return result;

	}

	private String registerDevice() {
		String result = null;
		remoteID = projectPreferences.getRemoteIDByteArray(project);
		// An ID equal to the field's initial sixteen zero bytes goes to INVALID_REMOTE_ID without
		// contacting the connector.
		if (Arrays.equals(remoteID, new byte[16])) {
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/INVALID_REMOTE_ID";
		} else {
			try {
				if (!remoteDeviceConnector.registerDevice(remoteID)) {
					// Something went wrong!
					result = "REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER";
				}
			} catch (WrapperException e) {
				String message = e.getMessage() + " registering remote device "
						+ DatatypeConverter.printHexBinary(e.getRemoteId());
				Logger.getGlobal().warning(message);
				// Something went wrong!
				result = "REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER";
			} catch (Exception e) {
				Logger.getGlobal().warning(e.getMessage());
				result = "REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER";
			}
		}
		return result;

	}

	private void unregisterDevice() {
		try {
			// The same initial value skips the connector call, so an instance that never
			// registered does not unregister.
			if (!Arrays.equals(remoteID, new byte[16])) {
				remoteDeviceConnector.unregisterDevice(remoteID);
			}
		} catch (WrapperException e) {
			String message = e.getMessage() + " unregistering remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(message);
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		}
	}

	private void executeStopTask() {
		try {
			// Unregister the remote device
			remoteDeviceConnector.unregisterDevice(remoteID);
		} catch (WrapperException e) {
			String message = e.getMessage() + " stopping FSM for remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(message);
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		}
	}

	private String verifyProject() {
		String result = null;
		// Get friendly name
		String friendlyName = coreCommService.getFriendlyName(project);
		// Update friendly name marker
		updateNameMarker(friendlyName);
		// The name marker is already scheduled above, so it is updated even when this check ends
		// in SYSTEM_ERROR. An invalid firmware returns null and leaves the FSM in CONNECTED.
		try {
			// Look for the valid remote firmware
			if (deviceStatusFilesService.isRemoteFirmwareValid(project)) {
				result = "REMOTE_DEV_STATUS_BROKER_TOPIC/PROJECT_FULL_MATCH";
			}
		} catch (ParamTableSystemErrorException e) {
			// System Error!
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR";
		}
		return result;

	}

	/**
	 * Connect to the remote device and request the Signature
	 * 
	 * @return A status from the attempt to request remote device signature
	 */

	private String requestDeviceSignature() {
		String result = null;
		try {
			// A true return yields null, and the FSM then waits for the signature to arrive as a
			// separate event. A false return or any exception goes to SIGNATURE_REQUEST_FAILED.
			if (!remoteDeviceConnector.requestSignature(remoteID)) {
				result = "REMOTE_DEV_STATUS_BROKER_TOPIC/SIGNATURE_REQUEST_FAILED";
			}
		} catch (WrapperException e) {
			String message = e.getMessage() + " getting signature for remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(message);
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/SIGNATURE_REQUEST_FAILED";
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/SIGNATURE_REQUEST_FAILED";
		}
		return result;

	}

	private void executeRequestSignatureTask() {
		try {
			// The boolean result is ignored here, so a refused request does not change state.
			remoteDeviceConnector.requestSignature(remoteID);
		} catch (WrapperException e) {
			String message = e.getMessage() + " getting signature for remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(message);
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		}

	}

	/**
	 * Informs the remote info status controller that there is an update of the
	 * activity status of the application events
	 * 
	 * @throws ParamTableSystemErrorException
	 */
	private void updateActiveEvents() throws ParamTableSystemErrorException {
		// The controller always gets a fresh set and never the list itself. A null list becomes an
		// empty set.
		deviceInfoStatusController.changeActiveEvents(activeEventsFromRemote == null ? new HashSet<Integer>()
				: new HashSet<Integer>(activeEventsFromRemote));
	}

	/**
	 * Update the event marker with current status for any active event from the
	 * remote running application.
	 * 
	 * @param event The current active events from the remote system
	 * @throws ParamTableSystemErrorException
	 */
	private void executeEventUpdateTask(Event event) throws ParamTableSystemErrorException {
		// Remove old update task if any
		if (eventsUpdateTask != null) {
			// Taking the lock waits for any rotation tick in progress. Setting the stop flag under
			// it makes a tick that runs after cancel() do nothing, so the list can be replaced
			// safely.
			synchronized (systemStatusChangeCriticalEventSemaphore) {
				systemStatusChangeCriticalEventStop = true;
				eventsTimer.cancel();
				eventsUpdateTask.cancel();
				eventsUpdateTask = null;
				eventsTimer = null;
			}
		}
		// Extract updated events list from property
		int[] newEvents = (int[]) event.getProperty("EVENTS_LIST");
		activeEventsFromRemote = IntStream.of((newEvents)).boxed().collect(Collectors.toList());
		// Update info controller
		updateActiveEvents();
		// start polling timer task
		if (activeEventsFromRemote != null) {
			if (activeEventsFromRemote.size() > 0) {
				// Reset event index
				eventIndex = 0;
				eventsUpdateTask = new TimerTask() {
					@Override
					public void run() {
						synchronized (systemStatusChangeCriticalEventSemaphore) {
							if (!systemStatusChangeCriticalEventStop) {
								// Update rollup event marker
								if (activeEventsFromRemote.size() > 0) {
									// The index advances before it is read. With events [7, 12,
									// 30], the first tick at delay 0 shows 12, then 30, then 7.
									// With one event it always stays at index 0.
									eventIndex = (eventIndex + 1) % activeEventsFromRemote.size();
									IXmlAnnotationsEvent event = deviceInfoStatusController
											.getEventByIndex(activeEventsFromRemote.get(eventIndex));
									setEventsMarker(event);
								}
							}
						}
					}
				};
				// Start alarm rotation task
				systemStatusChangeCriticalEventStop = false;
				eventsTimer = new Timer();
				// Each rotation gets its own Timer: the first tick runs at once, then one every
				// 2000 ms. Cancelled timers are dropped and never reused.
				eventsTimer.schedule(eventsUpdateTask, 0, 2000);
			} else {
				// Cancel alarm rotation task
				if (eventsUpdateTask != null) {
					synchronized (systemStatusChangeCriticalEventSemaphore) {
						systemStatusChangeCriticalEventStop = true;
						eventsTimer.cancel();
						eventsUpdateTask.cancel();
						eventsUpdateTask = null;
						eventsTimer = null;
					}
				}
				// Update marker, no active Events
				setEventsMarker(null);
			}
		}
	}

	/**
	 * Clear the system state and application events from the project marker.
	 * Syncronize with the systemStatusChangeCriticalEventSemaphore to manage the
	 * critical section between the updatateEventsTask running in cycle and the set
	 * of null in the marker attribute from application events.
	 */
	private void clearEvents() {
		// Stop alarm rotation task if any
		synchronized (systemStatusChangeCriticalEventSemaphore) {
			// The message is cleared under the lock before setEventsMarker(null) is called, so the
			// clearing null is not filtered out.
			systemStatusChangeCriticalEventMessage = null;
			if (eventsUpdateTask != null) {
				systemStatusChangeCriticalEventStop = true;
				eventsTimer.cancel();
				eventsUpdateTask.cancel();
				eventsUpdateTask = null;
				eventsTimer = null;
			}
		}
		setEventsMarker(null);
	}

	/**
	 * Extract the remote power state from the received event and updates the remote
	 * power marker
	 * 
	 * @param event The event carrying the remote power states
	 */
	private void executePowerUpdateTask(Event event) {

		// Save remote power state
		remotePowerStates = (int[]) event.getProperty("POWER_STATES");
		updatePowerMarker();
	}

	/**
	 * Set the system state message in the project marker. If the system state
	 * message is an empty String remove the system state message from the project
	 * marker. Synchronize with the systemStatusChangeCriticalEventSemaphore to
	 * manage the critical section between the updateEventsTask running in cycle and
	 * the set of the system state, since the system state notification has a
	 * precedence in the marker attribute over the application alarms.
	 * 
	 * @param event The event carrying the system state message
	 * @return The topic of the next event to process
	 */
	private String doSystemStatusChangeTask(Event event) {
		String result = "REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE";
		try {
			String remoteMessage = (String) event.getProperty("SYSTEM_STATE_MESSAGE");
			// Set system error if it is present in the event from remote

			synchronized (systemStatusChangeCriticalEventSemaphore) {
				if (!remoteMessage.equals("")) {
					// Because the message is stored first, setEventsMarker lets this event through
					// only if getEventIndex() is -1. From now on rotation ticks for application
					// events are suppressed.
					systemStatusChangeCriticalEventMessage = remoteMessage;
					systemErrorEvent.setEventDescription(remoteMessage);
					systemErrorEvent.setActive(true);
					setEventsMarker(systemErrorEvent);
				} else {
					systemErrorEvent.setEventDescription(null);
					systemErrorEvent.setActive(false);
					// Cleared before the null is set, otherwise the filter in setEventsMarker
					// would drop the clear.
					systemStatusChangeCriticalEventMessage = null;
					setEventsMarker(null);
				}
				// Notified inside the lock, so no rotation tick can change the marker between the
				// marker update and the notification.
				deviceInfoStatusController.notifySystemEventChange(systemErrorEvent);
			}
			updateActiveEvents();
		} catch (ParamTableSystemErrorException e) {
			result = "REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR";
		}
		return result;
	}

	private IMarker getResourceMarker() throws CoreException {
		return project.isAccessible() ? setupResourceMarkers(deviceStatusFilesService.getMarkersResource(project))
				: null;
	}

	private IMarker setupResourceMarkers(IResource resource) throws CoreException {
		IMarker marker = null;
		IMarker[] markers = resource.findMarkers("eu.veltanix.xltp.project.api.SystemStatusMarker", false,
				IResource.DEPTH_ONE);
		// findMarkers followed by createMarker is not atomic, which is why callers hold the
		// project lock. When several markers exist, only the first is used.
		if (markers.length == 0) {
			marker = resource.createMarker("eu.veltanix.xltp.project.api.SystemStatusMarker");
			marker.setAttribute("ResourceName", project.getName());
			// Mark as OFF
			updatePowerMarker();
		} else {
			marker = markers[0];
		}
		return marker;
	}

	/**
	 * Manage the marker during the alarm rotation If it is in place a system state
	 * condition it just avoid the update of process of the alarms marker.
	 * 
	 * @param xltpEvent The event to show in the marker, or null to clear it
	 */
	private void setEventsMarker(IXmlAnnotationsEvent xltpEvent) {
		// Avoid to update event Marker if there is an error from system
		boolean toUpdate = true;
		synchronized (systemStatusChangeCriticalEventSemaphore) {
			// While a system message is set, clearing with null and any event whose index is not
			// -1 are both skipped. Only the system error event can replace the marker.
			if (systemStatusChangeCriticalEventMessage != null
					&& (xltpEvent == null || xltpEvent.getEventIndex() != -1)) {
				toUpdate = false;
			}
		}

		if (toUpdate) {
			WorkspaceJob job = new WorkspaceJob("Add Events Marker") {

				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					try {
						// Locking on the project serializes every marker job in this class.
						// Without it, two jobs could both find no marker and each create one.
						synchronized (project) {
							if (project.isAccessible()) {
								IMarker marker = getResourceMarker();
								if (marker != null) {
									marker.setAttribute("AlarmState", xltpEvent);
								}
							}
						}
					} catch (CoreException e) {
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
					}
					return Status.OK_STATUS;
				}
			};
			job.setPriority(Job.SHORT);
			job.schedule();
		}

	}

	/**
	 * Sets the remote power state into the associated Remote Project marker
	 * attribute. If in the project there is not a valid connection, simple set OFF
	 * in the marker power state
	 */
	private void updatePowerMarker() {
		WorkspaceJob job = new WorkspaceJob("Add Power State Marker") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					synchronized (project) {
						IMarker marker = getResourceMarker();
						if (marker != null) {
							// -1 is written when the device is not connected or no power states
							// are known. Otherwise only the first entry is used, so {3, 1} gives
							// 3.
							int powerValue = -1;
							// remotePowerStates and the state are read when the job runs, not when
							// it was scheduled.
							if (isDeviceConnected()) {
								powerValue = remotePowerStates != null && remotePowerStates.length > 0
										? remotePowerStates[0]
										: -1;
							}
							marker.setAttribute("PowerState", powerValue);
						}
					}
				} catch (CoreException e) {
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	/**
	 * Cancel the alarms rotation timer task and timer if they are active
	 */
	private void terminateTimers() {
		if (eventsUpdateTask != null) {
			eventsUpdateTask.cancel();
		}
		if (eventsTimer != null) {
			eventsTimer.cancel();
		}
	}

	public boolean isDeviceConnected() {
		return currentState.isConnected();
	}

	@Inject
	@Optional
	public void handleEventBrokerCalls(
			@EventTopic("REMOTE_DEV_STATUS_BROKER_TOPIC/*") org.osgi.service.event.Event event) {
		// Events are matched first by project. Otherwise an event whose REMOTE_ID equals this
		// FSM's current remoteID is also accepted.
		IProject project = (IProject) event.getProperty("SELECTED_PROJECT");
		if (project != null && project.equals(this.project)) {
			addDataToProcess(event);
		} else {
			byte[] remoteId = (byte[]) event.getProperty("REMOTE_ID");
			if (remoteId != null && Arrays.equals(remoteId, remoteID)) {
				addDataToProcess(event);
			}
		}

	}
}
