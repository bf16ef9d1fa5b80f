package eu.veltanix.xltp.RemoteDevice.provider.AlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.DeviceCommunication.IAlarmHistoryService;
import eu.veltanix.xltp.Project.IAlarmHistoryFilesService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The Class RemoteDeviceAlarmHistoryModel.
 */
public abstract class RemoteDeviceAlarmHistoryModel extends Thread {

    /** The project this model belongs to */
    protected IProject selectedProject;

    /** Keeps alive the thread main loop */
    protected volatile boolean isRunning;

    /** Stores the project preference service */
    @Inject
    protected IXltpProjectPreferences projectPreferenceService;

    /** The alarm history files service for getting alarm history from file and saving it */
    @Inject
    protected IAlarmHistoryFilesService alarmHistoryFilesService;

    /** The alarm history remote service for managing alarm history from remote. */
    @Inject
    private IAlarmHistoryService alarmHistoryRemoteService;

    /** The event admin service for sending messages to user interface. */
    @Inject
    private EventAdmin eventAdmin;

    /** The alarm history read from cache or remote source */
    protected IAlarmHistoryRootXMLNode alarmHistory;

    /** Whether the model is currently visible in the user interface */
    protected boolean isModelVisible;

    /**
     * Instantiates a new remote device alarm history model.
     *
     * @param project the selected project
     */
    protected RemoteDeviceAlarmHistoryModel(IProject project) {
        selectedProject = project;
    }

    /**
     * Load alarm history from file.
     * Causes no messages to be sent to the User Interface.
     */
    protected void loadAlarmHistoryFromFile() {
        alarmHistory = alarmHistoryFilesService.getAlarmHistoryFromProjectFile(selectedProject);
    }

    /**
     * Generates the alarm history.
     * Causes no messages to be sent to the User Interface.
     */
    protected void generateAlarmHistory() {
        // if remote connection fails, do not overwrite existing file
        boolean updateFileContent = true;

        // get alarm history from remote, skipped when no remote id is set
        InputStream alarmHistoryStream = null;
        byte[] remoteId = getRemoteID();
        if (!Arrays.equals(remoteId, new byte[16])) {
            alarmHistoryStream = alarmHistoryRemoteService.getXmlAlarmHistory(remoteId);
        }
        // if no alarm history has been read from remote, read it from file
        if (alarmHistoryStream == null) {
            updateFileContent = false;
            alarmHistoryStream = alarmHistoryFilesService.getSavedAlarmHistoryStream(selectedProject);
        }
        // extract the XML data
        alarmHistory = alarmHistoryFilesService.getAlarmHistoryFromStream(alarmHistoryStream);

        // update file content if necessary
        if (updateFileContent && (alarmHistory != null)) {
            alarmHistoryFilesService.generateAlarmHistoryFileFromRootData(selectedProject, alarmHistory);
        }
    }

    /**
     * Post refresh message to Event Broker.
     */
    protected void postRefreshMessageToBroker() {
        Map<String, Object> eventContent = new HashMap<>();
        eventContent.put("SELECTED_PROJECT", selectedProject);
        eventAdmin.postEvent(new Event("ALARM_HISTORY_BROKER_TOPIC/ANS/ALARM_HISTORY_UPDATE", eventContent));
    }

    /**
     * Gets the remote ID.
     *
     * @return the byte array containing the remote ID
     */
    protected byte[] getRemoteID() {
        return projectPreferenceService.getRemoteIDByteArray(selectedProject);
    }

}
