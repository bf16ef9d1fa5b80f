/*
 * Loads object dictionary (odsys) and parameter table data for one project through the injected
 * files service, and reports each result on the event broker under a topic beginning
 * "REMOTE_DEV_DATA_BROKER_TOPIC/", with the selected project in every payload. The constructor
 * builds two listeners. postConstructModel registers the preference listener with the service and
 * preDestroyModel removes it. The dirty listener is moved to whichever file updateOdsysDataBase
 * last stored in fileName, and the other methods that read fileName act on that same file.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IAbstractObjectDictionaryXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.Project.IObjectDictionaryFilesService;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceOdsysDatabase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.services.events.IEventBroker;

public abstract class RemoteDeviceObjectDictionaryAbstractModel extends Thread {
	/**
	 * Volatile, so a value written by one thread is visible to another thread that reads it.
	 */
	protected volatile boolean isRunning;
	protected IProject selectedProject;

	@Inject
	protected IObjectDictionaryFilesService objectDictionaryFilesService;
	@Inject
	private IEventBroker eventBroker;

	/**
	 * Replaced with a new instance on each buildValueNodesDatabaseFromOdsys call; a reference to
	 * it is then posted to subscribers.
	 */
	private IRemoteDeviceOdsysDatabase odsysDatabase;
	private IEclipsePreferences.IPreferenceChangeListener preferencesChangeListener;
	/**
	 * Name of the current odsys file. It stays null until updateOdsysDataBase assigns it, so
	 * earlier calls pass null to the service.
	 */
	protected String fileName;
	private PropertyChangeListener dirtyChangeListener;

	/**
	 * Only the listener objects are built here. Injected fields are filled after the constructor
	 * returns, so registration with the service waits for postConstructModel.
	 */
	protected RemoteDeviceObjectDictionaryAbstractModel(IProject project) {
		this.selectedProject = project;
		initializePreferenceChangeListener();
		initializeDirtyChangeListener();
	}

	@PostConstruct
	public void postConstructModel() {
		objectDictionaryFilesService.addPreferenceChangeListener(selectedProject, preferencesChangeListener);
	}

	@PreDestroy
	public void preDestroyModel() {
		objectDictionaryFilesService.removePreferenceChangeListener(selectedProject, preferencesChangeListener);
	}

	private void initializePreferenceChangeListener() {
		preferencesChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// When the console mode system property is set, preference changes are ignored
				// whatever their key.
				if (System.getProperty("eu.veltanix.xltp.consoleMode") != null) {
					return;
				} else if (event.getKey().equals("ParID")) {
					retrieveMappableObjectsFromParamTable();
				}
			}
		};
	}

	private void initializeDirtyChangeListener() {
		dirtyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Every property change on the watched file marks it dirty. The event is sent
				// synchronously, so handlers finish before the change notification returns.
				sendDirtyMessage(true);
			}
		};
	}

	/**
	 * Keeps only IXmlVariableDefinition entries and wraps each one. On a CoreException, nothing is
	 * posted and the error goes to both the plugin log and the global logger.
	 */
	protected void retrieveMappableObjectsFromParamTable() {
		try {
			List<IRemoteDeviceMappableElement> result = new ArrayList<IRemoteDeviceMappableElement>();
			List<IXmlCommonInterface> objects = objectDictionaryFilesService.extractMappableNodesFromParamTable(selectedProject);
			for (IXmlCommonInterface item : objects) {
				if (item instanceof IXmlVariableDefinition) {
					IRemoteDeviceMappableElement target = new RemoteDeviceMappableElement((IXmlVariableDefinition) item);
					result.add(target);
				}
			}
			postParamTableMappableObjects(result);
		} catch (CoreException e) {
			IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Subscribers read the list under "Mappable Elements" and the project under "Selected
	 * Project".
	 */
	private void postParamTableMappableObjects(List<IRemoteDeviceMappableElement> result) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Mappable Elements", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/PARAM_TABLE_ELEMENTS", eventContent);
	}

	/**
	 * The file names from the service are posted as they are, as an array under "Files List".
	 */
	protected void updateOdsysFilesList() {
		String[] filesNames = objectDictionaryFilesService.getListOfAvailableOdsysFiles(selectedProject);
		postOdsysFilesList(filesNames);
	}

	private void postOdsysFilesList(String[] filesNames) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Files List", filesNames);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/FILES_LIST", eventContent);
	}

	private void postOdsysFileChange() {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/CHANGED_ODSYS_INPUT", eventContent);
	}

	/**
	 * The old listener is removed while fileName still names the old file. fileName is then
	 * replaced even if the update returns false or throws, and in that case no listener is
	 * attached and no change event is posted.
	 */
	protected void updateOdsysDataBase(String newFileName) {
		try {
			// Remove old listener
			objectDictionaryFilesService.removePropertyChangeListener(selectedProject, fileName, dirtyChangeListener);
			fileName = newFileName;
			if (objectDictionaryFilesService.updateObjectDictionary(selectedProject, fileName)) {
				// Add new listener
				objectDictionaryFilesService.addPropertyChangeListener(selectedProject, fileName, dirtyChangeListener);
				postOdsysFileChange();
			}
		} catch (IOException e) {
			IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Posts the boolean from updateOdsysFromDrive, so false covers both an update that reports no
	 * change and an IOException.
	 */
	protected void getOdsysFromDrive() {
		boolean result = updateOdsysFromDrive();
		postGetOdsysFromDriveResult(result);
	}

	/**
	 * Unlike updateOdsysDataBase, the listener is re-added whether or not the update reports a
	 * change. If the service throws, the re-add step is skipped and the file stays without a dirty
	 * listener.
	 */
	private boolean updateOdsysFromDrive() {
		boolean result = false;
		try {
			// Remove old listener
			objectDictionaryFilesService.removePropertyChangeListener(selectedProject, fileName, dirtyChangeListener);
			boolean updated = objectDictionaryFilesService.updateObjectDictionaryFromDrive(selectedProject, fileName);
			// Add new listener
			objectDictionaryFilesService.addPropertyChangeListener(selectedProject, fileName, dirtyChangeListener);
			if (updated) {
				postOdsysFileChange();
				result = true;
			}
		} catch (IOException e) {
			IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	private void postGetOdsysFromDriveResult(boolean result) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Operation Result", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/GET_ODSYS_FROM_DRIVE_RESULT", eventContent);
	}

	/**
	 * Uploads whatever file fileName currently names and posts the service's boolean result.
	 */
	protected void uploadOdsysToDrive() {
		boolean result = objectDictionaryFilesService.uploadOdsysToDrive(selectedProject, fileName);
		postUploadToDriveResult(result);
	}

	private void postUploadToDriveResult(boolean result) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Operation Result", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/UPLOAD_TO_DRIVE_RESULT", eventContent);
	}

	/**
	 * A successful save posts dirty false and a failed save posts dirty true, which is the inverse
	 * of the save result.
	 */
	protected void saveOdsysContentToFile() {
		boolean result = objectDictionaryFilesService.saveOdsysToFile(selectedProject);
		postDirtyMessage(!result);
	}

	protected void getAllRemoteOdsys() {
		boolean result = objectDictionaryFilesService.getAllRemoteOdsysFiles(selectedProject, fileName);
		// The compound |= evaluates its right side, so the drive update runs even when the first
		// call already returned true. For example, false from the fetch and true from the update
		// yields true.
		result |= updateOdsysFromDrive(); // execute & save regardless of returned value
		postGetAllRemoteOdsysResult(result);
	}

	private void postGetAllRemoteOdsysResult(boolean result) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Operation Result", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/GET_ALL_REMOTE_ODSYS_RESULT", eventContent);
	}

	/**
	 * Unlike the parameter table path, this has no exception handling. Only
	 * IObjectDictionaryObjectXMLNode items become mappable elements.
	 */
	protected void retrieveMappableObjectsFromOdsys() {
		List<IRemoteDeviceMappableElement> result = new ArrayList<IRemoteDeviceMappableElement>();
		List<IAbstractObjectDictionaryXMLNode> objects = objectDictionaryFilesService.extractMappableNodesFromOdsys(selectedProject, fileName);
		for (IAbstractObjectDictionaryXMLNode item : objects) {
			if (item instanceof IObjectDictionaryObjectXMLNode) {
				IRemoteDeviceMappableElement target = new RemoteDeviceMappableElement((IObjectDictionaryObjectXMLNode) item);
				result.add(target);
			}
		}
		postOdsysMappableObjects(result);
	}

	private void postOdsysMappableObjects(List<IRemoteDeviceMappableElement> result) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Mappable Elements", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ODSYS_ELEMENTS", eventContent);
	}

	/**
	 * Each call starts from an empty database, so entries from an earlier file do not carry over.
	 * Nodes that are not object nodes are skipped.
	 */
	protected void buildValueNodesDatabaseFromOdsys() {
		odsysDatabase = new RemoteDeviceOdsysDatabase();
		List<IAbstractObjectDictionaryXMLNode> objectsList = objectDictionaryFilesService.extractInitializedNodesFromOdsys(selectedProject, fileName);
		for (IAbstractObjectDictionaryXMLNode object : objectsList) {
			if (object instanceof IObjectDictionaryObjectXMLNode) {
				odsysDatabase.addItemToDataBase((IObjectDictionaryObjectXMLNode) object);
			}
		}
		postOdsysDatabase();
	}

	private void postOdsysDatabase() {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Database", odsysDatabase);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ODSYS_DATABASE", eventContent);
	}

	/**
	 * Checks the file currently held in fileName.
	 */
	public boolean targetFileExists() {
		return objectDictionaryFilesService.targetFileExists(selectedProject, fileName);
	}

	/**
	 * This parameter shadows the field, so the name passed in is checked and the current file name
	 * is left unchanged.
	 */
	public boolean targetFileExists(String fileName) {
		return objectDictionaryFilesService.targetFileExists(selectedProject, fileName);
	}

	/**
	 * Source and target are passed through unchanged, and the boolean the service returns is
	 * posted as the download result.
	 */
	protected void getEsiDataFromDrive(String source, String target) {
		boolean result = objectDictionaryFilesService.getEsiDataFromDrive(selectedProject, source, target);
		postEsiDownloadResult(result);
	}

	private void postEsiDownloadResult(boolean result) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Operation Result", result);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/ESI_DOWNLOAD_RESULT", eventContent);
	}

	/**
	 * send delivers synchronously on the calling thread. The dirty listener uses this path.
	 */
	private void sendDirtyMessage(boolean dirtyValue) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Dirty value", dirtyValue);
		eventBroker.send("REMOTE_DEV_DATA_BROKER_TOPIC/DIRTY_EVENT", eventContent);
	}

	/**
	 * post delivers asynchronously. Only the save result uses this path, and it shares the same
	 * topic and keys as sendDirtyMessage.
	 */
	private void postDirtyMessage(boolean dirtyValue) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("Selected Project", selectedProject);
		eventContent.put("Dirty value", dirtyValue);
		eventBroker.post("REMOTE_DEV_DATA_BROKER_TOPIC/DIRTY_EVENT", eventContent);
	}

	/**
	 * Delegates to the service for the selected project and leaves the local odsysDatabase field
	 * untouched.
	 */
	protected void cleanupOdsysDatabase() {
		objectDictionaryFilesService.cleanupDatabase(selectedProject);
	}
}
