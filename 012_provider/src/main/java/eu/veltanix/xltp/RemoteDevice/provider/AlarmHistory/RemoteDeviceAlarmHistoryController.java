/*
 * Runs one worker thread per project that rebuilds the alarm history and tells the user interface
 * to refresh. Preference changes, tab visibility changes and remote-device broker events become
 * requests on a blocking queue. The thread takes them one at a time and, while the model is
 * visible, regenerates the history through the inherited model, then posts a refresh event.
 * postConstruct must run before any request is accepted, because it sets isRunning and starts the
 * thread. preDestroy queues a SESSION_ENDED request and then joins the thread.
 */
package eu.veltanix.xltp.RemoteDevice.provider.AlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.ERemoteAlarmHistoryControllerRequestKind;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteAlarmHistoryControllerRequest;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmHistoryController;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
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

/**
 * The Class RemoteDeviceAlarmHistoryController.
 */
public class RemoteDeviceAlarmHistoryController extends RemoteDeviceAlarmHistoryModel
        implements IRemoteDeviceAlarmHistoryController {

    /**
     * Hand-off queue between the callbacks that produce requests and the worker thread that
     * consumes them. It is volatile because stopDataProcessing sets it to null from the disposing
     * thread, while other threads read it in their null checks.
     */
    private volatile LinkedBlockingQueue<IRemoteAlarmHistoryControllerRequest> pipeDataToProcess;
    /**
     * Kept in a field so preDestroy can unregister the same listener instance that was registered.
     */
    private IEclipsePreferences.IPreferenceChangeListener preferenceListener;

    /**
     * Instantiates a new remote device alarm history controller.
     *
     * @param project the project
     */
    public RemoteDeviceAlarmHistoryController(IProject project) {
        super(project);
        setName("Remote Alarm History Controller Thread");
        pipeDataToProcess = new LinkedBlockingQueue<>();
    }

    /**
     * Post construct.
     */
    @PostConstruct
    public void postConstruct() {
        initializeProjectPreferencesListener();
        // Must be set before start(): run tests isRunning when it enters the loop, and
        // addDataToProcess drops every request while the flag is false.
        isRunning = true;
        start();
    }

    /**
     * Pre destroy.
     */
    @PreDestroy
    public void preDestroy() {
        Logger.getGlobal().info("Disposing Controller");
        // The listener is removed first, so an HWID change can no longer queue work while the
        // thread shuts down.
        projectPreferenceService.removePropertyChangeListener(selectedProject, preferenceListener);
        stopDataProcessing();
    }

    /**
     * Loads the saved history once, then blocks on the queue until a SESSION_ENDED request or an
     * interrupt clears isRunning. An I/O or class-loading error from one request is logged, and
     * the loop goes on with the next request.
     */
    @Override
    public void run() {
        // load alarm history from saved persistence file
        loadAlarmHistoryFromFile();

        // main loop
        while (isRunning) {
            try {
                processPipeData();
            } catch (ClassNotFoundException | IOException e) {
                Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the loop exits, so the thread's interrupted
                // state is not lost.
                Thread.currentThread().interrupt();
                isRunning = false;
            }
        }
        Logger.getGlobal().info(new StringBuilder("Closing remote device Alarm History controller for project ")
                .append(selectedProject.getName()).toString());
    }

    /**
     * Process pipe data.
     *
     * @throws ClassNotFoundException the class not found exception
     * @throws IOException            Signals that an I/O exception has occurred.
     * @throws InterruptedException   the interrupted exception
     */
    private void processPipeData() throws ClassNotFoundException, IOException, InterruptedException {
        // take() blocks until a request arrives, so the thread sits idle here between events.
        IRemoteAlarmHistoryControllerRequest newRequest = pipeDataToProcess != null ? pipeDataToProcess.take() : null;

        if (newRequest != null) {
            // Every case except SESSION_ENDED rebuilds and refreshes only while the model is
            // visible, so a hidden tab causes no remote fetch. For example, a visible model that
            // receives EVENTS_CHANGED with status false does nothing.
            switch (newRequest.getRequestType()) {
                case CHANGED_REMOTE_ID:
                    if (isModelVisible) {
                        generateAlarmHistory();
                        postRefreshMessageToBroker();
                    }
                    break;
                case SESSION_ENDED:
                    // Ends the loop after this request. Any requests still queued behind it are
                    // not processed; stopDataProcessing clears them.
                    isRunning = false;
                    break;
                case MODEL_VISIBLE:
                    // The status carries the tab selection. Becoming visible triggers an immediate
                    // rebuild; becoming hidden only clears the flag.
                    isModelVisible = newRequest.getStatus();
                    if (isModelVisible) {
                        generateAlarmHistory();
                        postRefreshMessageToBroker();
                    }
                    break;
                case EVENTS_CHANGED:
                    if (isModelVisible && newRequest.getStatus()) {
                        generateAlarmHistory();
                        postRefreshMessageToBroker();
                    }
                    break;
                case REMOTE_CONNECTED:
                    if (isModelVisible) {
                        generateAlarmHistory();
                        postRefreshMessageToBroker();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Stop data processing.
     */
    private void stopDataProcessing() {
        try {
            // send end of session request to the controller thread
            addNewRequest(ERemoteAlarmHistoryControllerRequestKind.SESSION_ENDED, true);
            // Waits for run to handle SESSION_ENDED and exit, so the queue is cleared and released
            // only after the consumer has stopped.
            join();

            // clean data
            pipeDataToProcess.clear();
            pipeDataToProcess = null;

            Logger.getGlobal().info("Remote Alarm History controller thread joined.");
        } catch (InterruptedException e) {
            IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }

    }

    /**
     * Adds the data to process.
     *
     * @param newRequest the new request
     */
    private void addDataToProcess(IRemoteAlarmHistoryControllerRequest newRequest) {
        try {
            // A request is silently dropped before postConstruct, after the loop has ended, or
            // once the queue has been released. The queue is created without a capacity, so put()
            // does not wait for space.
            if (isRunning && pipeDataToProcess != null) {
                pipeDataToProcess.put(newRequest);
            }
        } catch (InterruptedException e) {
            IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }

    }

    /**
     * Adds the new request.
     *
     * @param requestType the request type
     * @param status      the status
     */
    private void addNewRequest(ERemoteAlarmHistoryControllerRequestKind requestType, boolean status) {
        IRemoteAlarmHistoryControllerRequest req = new RemoteAlarmHistoryControllerRequest(requestType, status);
        addDataToProcess(req);
    }

    /**
     * Initialize project preferences listener.
     */
    private void initializeProjectPreferencesListener() {
        preferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {

            @Override
            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                // Only the HWID key leads to a request; changes to other preferences of the
                // project are ignored.
                if (event.getKey().equals("HWID")) {
                    addNewRequest(ERemoteAlarmHistoryControllerRequestKind.CHANGED_REMOTE_ID, false);
                }
            }

        };
        projectPreferenceService.addPropertyChangeListener(selectedProject, preferenceListener);
    }

    @Override
    public List<IAlarmHistoryEntryXMLNode> getAlarmHistoryEvents() {

        // Returns null until a history has been loaded or parsed. It reads the field the worker
        // thread reassigns on each rebuild, so two calls in a row may return different lists.
        return alarmHistory != null ? alarmHistory.getEvents() : null;
    }

    @Override
    public void changeModelVisibility(boolean isTabSelected) {
        // Only queues the change. isModelVisible itself is updated later, on the worker thread.
        addNewRequest(ERemoteAlarmHistoryControllerRequestKind.MODEL_VISIBLE, isTabSelected);
    }

    /**
     * Handle event REMOTE DEV STATUS BROKER Connected.
     *
     * @param data the data
     */
    @Inject
    @Optional
    private void handleEvent_REMOTE_DEV_STATUS_BROKER_CONNECTED(@EventTopic("REMOTE_DEV_STATUS_BROKER_TOPIC/CONNECTED") Event data) {
        byte[] eventRemoteID = (byte[]) data.getProperty("REMOTE_ID");
        // Arrays.equals compares the contents of the IDs, so only events for this project's
        // configured remote ID queue a request; events for other devices are ignored.
        if (Arrays.equals(getRemoteID(), eventRemoteID)) {
            addNewRequest(ERemoteAlarmHistoryControllerRequestKind.REMOTE_CONNECTED, true);
        }
    }

    /**
     * Handle event REMOTE DEV STATUS BROKER EVENTS.
     *
     * @param data the data
     */
    @Inject
    @Optional
    private void handleEvent_REMOTE_DEV_STATUS_BROKER_EVENTS(@EventTopic("REMOTE_DEV_STATUS_BROKER_TOPIC/EVENTS") Event data) {
        byte[] eventRemoteID = (byte[]) data.getProperty("REMOTE_ID");
        if (Arrays.equals(getRemoteID(), eventRemoteID)) {
            int[] events = (int[]) data.getProperty("EVENTS_LIST");
            // The status records whether the event list is non-empty. For example, an empty
            // EVENTS_LIST queues EVENTS_CHANGED with false, and processPipeData then skips the
            // rebuild.
            addNewRequest(ERemoteAlarmHistoryControllerRequestKind.EVENTS_CHANGED, events.length > 0);
        }
    }

}
