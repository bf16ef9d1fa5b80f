/*
 * Runs a worker thread that serializes all updates to a remote device's info and status model. The
 * interface methods, a project preference listener and a broker event subscription each wrap their
 * input as a request and put it on a blocking queue. run() takes the requests one at a time and
 * either updates the inherited model or posts refresh messages. postConstruct must run first,
 * because it registers the listener, sets isRunning and starts the thread. preDestroy unregisters
 * the listener and waits for the thread to finish.
 */
package eu.veltanix.xltp.RemoteDevice.provider.InfoStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.ERemoteInfoStatusControllerRequestKind;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteInfoStatusControllerRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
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
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.osgi.service.event.Event;

public class RemoteDeviceInfoStatusController extends RemoteDeviceInfoStatusModel implements IRemoteDeviceInfoStatusController {
	/**
	 * Volatile because it is written on shutdown by the caller of preDestroy and read by the
	 * worker and by producers; after shutdown it is null, so every reader checks for null.
	 */
	private volatile LinkedBlockingQueue<IRemoteInfoStatusControllerRequest> pipeDataToProcess;
	private IEclipsePreferences.IPreferenceChangeListener preferenceListener;
			
	public RemoteDeviceInfoStatusController(IProject project) {
		super(project);
		setName("Remote Info Status Controller Thread");
		pipeDataToProcess = new LinkedBlockingQueue<>();
	}
		
	@PostConstruct
	public void postConstruct() {
		initializeProjectPreferencesListener();
		isRunning = true;
		start();
	}
	
	@PreDestroy
	public void preDestroy() {
		Logger.getGlobal().info("Disposing Controller");
		projectPreferenceService.removePropertyChangeListener(selectedProject, preferenceListener);
		stopDataProcessing();
	}

	/**
	 * SESSION_ENDED is queued behind any pending requests, so those are still processed before
	 * run() exits; join() waits for that. Nulling the queue afterwards makes later
	 * addDataToProcess calls drop their requests. If the join is interrupted, the error is logged
	 * and the queue is left in place.
	 */
	private void stopDataProcessing() {
		try {
			addNewRequest(ERemoteInfoStatusControllerRequestKind.SESSION_ENDED, null);
			join();
			pipeDataToProcess.clear();
			pipeDataToProcess = null;
			Logger.getGlobal().info("Remote Info Status controller thread joined.");
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);

		    ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	private void addDataToProcess(IRemoteInfoStatusControllerRequest newRequest) {
		try {
			// Requests made before postConstruct sets isRunning, or after the loop has stopped,
			// are silently discarded. The queue has no capacity bound, so put() does not wait for
			// space.
			if (isRunning && (pipeDataToProcess != null)) {
				pipeDataToProcess.put(newRequest);
			}
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private void addNewRequest(ERemoteInfoStatusControllerRequestKind requestType, Object eventContent) {
		IRemoteInfoStatusControllerRequest req = new RemoteInfoStatusControllerRequest(requestType, eventContent);
		addDataToProcess(req);
	}
	
	private void initializeProjectPreferencesListener() {
		preferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// Only a change to the "HWID" key triggers a device-ID check; changes to every
				// other key are ignored.
				if (event.getKey().equals("HWID")) {
					addNewRequest(ERemoteInfoStatusControllerRequestKind.CHANGED_REMOTE_ID, null);
				}
			}
		};
		projectPreferenceService.addPropertyChangeListener(selectedProject, preferenceListener);
	}
	
	@Override
	public void run() {
		// Model initialization happens on the worker thread, before the first request is taken.
		initializeInfoStatusModel();

		while (isRunning) {
			try {
				processPipeData();
			} catch (ClassNotFoundException | IOException e) {
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			} catch (InterruptedException e) {
				isRunning = false;
				Thread.currentThread().interrupt();
			}
		}

		Logger.getGlobal().info(
				"Closing remote device Alarm History controller for project " + selectedProject.getName());		
	}

	private void processPipeData() throws ClassNotFoundException, IOException, InterruptedException {
		// take() blocks until a request arrives, so the loop does not busy-wait while the queue is
		// empty.
		IRemoteInfoStatusControllerRequest newRequest = (pipeDataToProcess != null) ? pipeDataToProcess.take() : null;
		if (newRequest != null)
			switch (newRequest.getRequestType()) {
			case CHANGED_REMOTE_ID:
				// A refresh is posted only when checkDeviceModelValidity() reports the model as
				// not valid.
				if (!checkDeviceModelValidity()) {
					postDeviceStatusRefreshMessageToBroker();
				}
				break;
			case SESSION_ENDED:
				isRunning = false;
				break;

			case MODEL_VISIBLE:
				// The content is the Boolean from changeModelVisibility. A refresh is posted only
				// when the model becomes visible and is not valid, so hiding the tab never
				// triggers one.
				isModelVisible = (boolean) newRequest.getEventContent();
				if (isModelVisible && (!checkDeviceModelValidity())) {
					postDeviceStatusRefreshMessageToBroker();
				}
				break;
			case REMOTE_CONNECTED:
				if (!checkDeviceModelValidity()) {
					postDeviceStatusRefreshMessageToBroker();
				}
				break;	
			case EVENTS_CHANGED:
				// The content is the set passed to changeActiveEvents, queued as given.
				@SuppressWarnings("unchecked")
				HashSet<Integer> events = (HashSet<Integer>) newRequest.getEventContent();
				super.updateActiveEvents(events);
				postDeviceStatusRefreshMessageToBroker();
				break;	
			case SYSTEM_ERROR_NOTIFICATION:
				IXmlAnnotationsEvent systemError = (IXmlAnnotationsEvent) newRequest.getEventContent();
				super.updateSystemEvent(systemError);
				postDeviceStatusRefreshMessageToBroker();
				break;			
			case EVENTS_LIST:
				postDeviceStatusRefreshMessageToBroker();
				break;	
			case DEVICE_INFO:
				postDeviceInfoRefreshMessageToBroker();
				break;
			default:
				break;
			}
	}

	@Override
	public void changeModelVisibility(boolean isTabSelected) {
		addNewRequest(ERemoteInfoStatusControllerRequestKind.MODEL_VISIBLE, Boolean.valueOf(isTabSelected));
	}
	
	@Override
	public void changeActiveEvents(HashSet<Integer> events) {
		addNewRequest(ERemoteInfoStatusControllerRequestKind.EVENTS_CHANGED, events);		
	}
	
	@Override
	public void notifySystemEventChange(IXmlAnnotationsEvent systemErrorEvent) {
		// The description and active flag are copied into a new event object, so the worker
		// receives that object rather than the caller's instance.
		IXmlAnnotationsEvent systemError = deviceStatusFileService.createSystemEvent();
		systemError.setActive(systemErrorEvent.getActive());
		systemError.setEventDescription(systemErrorEvent.getEventDescription());
				
		addNewRequest(ERemoteInfoStatusControllerRequestKind.SYSTEM_ERROR_NOTIFICATION, systemError);		
	}
	
	@Override
	public IXmlAnnotationsEvent getEventByIndex(int eventIndex) {
		return getDeviceEventByIndex(eventIndex);
	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_STATUS_BROKER_CONNECTED
	(@EventTopic("REMOTE_DEV_STATUS_BROKER_TOPIC/CONNECTED") Event event)
	{
		// Arrays.equals compares the ID bytes by content, so only broker connections for this
		// controller's device queue a REMOTE_CONNECTED request.
		byte[] eventRemoteID = (byte[])event.getProperty("REMOTE_ID");
		if (Arrays.equals(getRemoteID(), eventRemoteID)) {
			addNewRequest(ERemoteInfoStatusControllerRequestKind.REMOTE_CONNECTED, null);
		}
	}

	@Override
	public void requestEventsList() {
		addNewRequest(ERemoteInfoStatusControllerRequestKind.EVENTS_LIST, null);
	}

	@Override
	public void requestDeviceInfo() {
		addNewRequest(ERemoteInfoStatusControllerRequestKind.DEVICE_INFO, null);
	}

}
