/*
 * OSGi component that loads and saves a project's alarm history XML. It hands file access to the
 * bound IXltpAlarmHistoryXMLFile and parsing to the bound IAlarmHistoryXMLManager. While active,
 * it keeps a workspace resource change listener registered. Loading runs
 * getSavedAlarmHistoryStream and then getAlarmHistoryFromStream, and substitutes an empty document
 * when no saved stream is obtained. Failures are logged and give null or nothing rather than an
 * exception to the caller.
 */
package eu.veltanix.xltp.Project.XLTPNature.AlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryXMLManager;
import eu.veltanix.xltp.Project.IAlarmHistoryFilesService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class AlarmHistoryFilesService implements IAlarmHistoryFilesService {

	
	/**
	 * Fallback used when a project yields no saved stream: a document whose root Events element
	 * has no children.
	 */
	private final String defaultXMLFileContent = "<?xml version='1.0' encoding='UTF-8'?><Events></Events>";
	
	private AlarmHistoryFilesListener listener;
	private IXltpAlarmHistoryXMLFile alarmHistoryXMLFileService;
	private IAlarmHistoryXMLManager xmlManager;
	
	/**
	 * Creates the listener and registers it with the workspace; deactivate unregisters it and
	 * clears the field.
	 */
	@Activate
	public synchronized void activate() {
		listener = new AlarmHistoryFilesListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
	}
	
	@Deactivate
	public synchronized void deactivate() {
	    ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	    listener = null;
	}
	
	@Reference
	public synchronized void setAlarmHistoryXMLFileService(IXltpAlarmHistoryXMLFile service) {
		alarmHistoryXMLFileService = service;
	}
	
	/**
	 * Clears the field only if the departing service is the one currently held, so a replacement
	 * bound in the meantime is kept.
	 */
	public synchronized void unsetAlarmHistoryXMLFileService(IXltpAlarmHistoryXMLFile service) {
		if(alarmHistoryXMLFileService == service) {
			alarmHistoryXMLFileService = null;
		}
	}
	
	@Reference
	public synchronized void setXmlManager(IAlarmHistoryXMLManager service) {
		xmlManager = service;
	}
	
	public synchronized void unsetXmlManager(IAlarmHistoryXMLManager service) {
		if(xmlManager == service) {
			xmlManager = null;
		}
	}
	
	public IResource getLinkResource(IProject currentProject) {
		return alarmHistoryXMLFileService.getLinkResource(currentProject);
	}
	
	/**
	 * Unregisters without clearing the field, so deactivate still has the same listener to remove.
	 */
	public void removeFileChangesListener() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	}
	
	/**
	 * On IOException, logs to both the plugin log and the global logger and returns null.
	 */
	public IAlarmHistoryRootXMLNode getAlarmHistoryFromStream(InputStream alarmHistoryStream) {
		IAlarmHistoryRootXMLNode result = null;
		try {
			result = xmlManager.unmarshallAlarmHistoryFromStream(alarmHistoryStream);
			alarmHistoryStream.close();
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			Plugin bundle = ResourcesPlugin.getPlugin();
			bundle.getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * A write failure is logged as a warning with the project name and is not rethrown.
	 */
	public void generateAlarmHistoryFileFromRootData(IProject project, IAlarmHistoryRootXMLNode alarmHistory) {
		try {
			alarmHistoryXMLFileService.createXMLAlarmHistoryFromRootData(project, alarmHistory);
		} catch (CoreException | IOException e) {
			Logger.getGlobal().warning("Impossible to save alarm history to file for selectedProject " + project.getName());
		}
	}
	
	public InputStream getSavedAlarmHistoryStreamForProject(IProject project) {
		InputStream result = null;
		try {
			result = alarmHistoryXMLFileService.getReadAccess(project);
		} catch (CoreException e) {
			Logger.getGlobal().warning("Missing Alarm History saved data in project " + project.getName());
		}
		return result;
	}

	/**
	 * The stream is closed here as well as inside getAlarmHistoryFromStream. A close failure is
	 * ignored and any parsed result is still returned.
	 */
	public IAlarmHistoryRootXMLNode getAlarmHistoryFromProjectFile(IProject project) {
		IAlarmHistoryRootXMLNode result = null;
		try {
			InputStream alarmHistoryStream = getSavedAlarmHistoryStream(project);
			result = getAlarmHistoryFromStream(alarmHistoryStream);
			alarmHistoryStream.close();
		} catch (IOException e) {
		}
		return result;
	}

	public InputStream getSavedAlarmHistoryStream(IProject project) {
		InputStream alarmHistoryStream = getSavedAlarmHistoryStreamForProject(project);
		// Manage empty alarm history
		if(alarmHistoryStream == null) {
			// getBytes() without an argument encodes with the platform default charset.
			alarmHistoryStream = new ByteArrayInputStream(defaultXMLFileContent.getBytes());
		}
		return alarmHistoryStream;
	}

}
