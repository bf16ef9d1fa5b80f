/*
 * OSGi component that attaches a workspace resource-change listener while it is active and serves
 * device status file requests by delegating to three bound services: the device-status XML file
 * service, the param table cache and the XML manager. The bind and unbind methods fill and clear
 * those service fields under the instance lock. Read and write failures from files or the cache
 * are not rethrown: each is logged to the Eclipse plugin log and the global Java logger, and the
 * caller gets null, false or nothing back.
 */
package eu.veltanix.xltp.Project.XLTPNature.DeviceStatus;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.Project.IDeviceStatusFilesService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class DeviceStatusFilesService implements IDeviceStatusFilesService {
	private DeviceStatusFilesListener listener;
	private IXltpDeviceStatusXMLFile deviceStatusXMLFileService;
	private IXltpParamTableCache paramTableCacheService;
	private IXltpXMLManager xmlManager;
	
	/**
	 * The listener looks up its own services through the bundle context in its constructor,
	 * separately from the references bound to this component.
	 */
	@Activate
	public synchronized void activate() {
		listener = new DeviceStatusFilesListener();
	    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
	}
	 
	/**
	 * Removes the same listener instance registered in activate before dropping the field;
	 * clearing the field first would leave that listener attached to the workspace.
	 */
	@Deactivate
	public synchronized void deactivate() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	    listener = null;
	}
	
	@Reference(service=IXltpDeviceStatusXMLFile.class)
	public synchronized void setDeviceStatusXMLFileService(IXltpDeviceStatusXMLFile service) {
		deviceStatusXMLFileService = service;
	}
	/**
	 * Clears the field only when the departing service is the one currently held, so an unbind
	 * that arrives after a replacement bind does not wipe the newer service.
	 */
	public synchronized void unsetDeviceStatusXMLFileService(IXltpDeviceStatusXMLFile service) {
		if(deviceStatusXMLFileService == service) {
			deviceStatusXMLFileService = null;
		}
	}
	
	@Reference(service=IXltpParamTableCache.class)
	public synchronized void setParamTableCacheService(IXltpParamTableCache service) {
		paramTableCacheService = service;
	}
	/**
	 * Same identity check as the other unbind methods.
	 */
	public synchronized void unsetParamTableCacheService(IXltpParamTableCache service) {
		if(paramTableCacheService == service) {
			paramTableCacheService = null;
		}
	}
	
	@Reference(service=IXltpXMLManager.class)
	public synchronized void setXmlManagerService(IXltpXMLManager service) {
		xmlManager = service;
	}
	/**
	 * Same identity check as the other unbind methods.
	 */
	public synchronized void unsetXmlManagerService(IXltpXMLManager service) {
		if(xmlManager == service) {
			xmlManager = null;
		}
	}
	
	@Override
	public IResource getLinkResource(IProject project) {
		return deviceStatusXMLFileService.getLinkResource(project);
	}
	
	@Override
	public IResource getMarkersResource(IProject project) {
		return deviceStatusXMLFileService.getMarkersResource(project);
	}

	
	/**
	 * Builds a new root node from the given identity, device info and events, then has the XML
	 * file service write it for the project. On CoreException or IOException the error is only
	 * logged, so callers cannot tell a failed write from a successful one.
	 */
	@Override
	public void updateDeviceEventsFile(IProject project,IXmlDeviceInfo deviceInfo,
			List<IXmlAnnotationsEvent> deviceEvents, IXmlProjectIdentifier projectIdentifier) {
		try {
			IXmlRootNode rootNode = deviceStatusXMLFileService.getNewRootNode();
			rootNode.setProjectIdentity(projectIdentifier);
			rootNode.setDeviceInfo(deviceInfo);
			rootNode.setXltpEvents(deviceEvents);
			deviceStatusXMLFileService.generateDeviceEventsFile(rootNode,project);
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(),e);
			final ILog log = ResourcesPlugin.getPlugin().getLog();
			log.log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(),e);
		}
		
	}
	
	/**
	 * Detaches the listener but keeps the field, so deactivate later removes it again; the
	 * workspace ignores removal of a listener that is not registered.
	 */
	@Override
	public void removeFileChangesListener() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	}
	
	@Override
	public IXmlAnnotationsEvent createSystemEvent() {
		return deviceStatusXMLFileService.createSystemEvent();
	}
	
	@Override
	public IXmlDeviceInfo getNewDeviceInfo() {
		return deviceStatusXMLFileService.getNewDeviceInfo();
	}
	
	
	/**
	 * Returns null when reading fails; otherwise returns whatever the file service produced.
	 */
	@Override
	public IXmlRootNode getInfoStatusFromFile(IProject project) {
		IXmlRootNode result = null;
		try {
			result = deviceStatusXMLFileService.getRootNode(project);
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(),e);
			final ILog log = ResourcesPlugin.getPlugin().getLog();
			log.log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(),e);
		}
		return result;
	}
	
	/**
	 * Returns null both when the cache has no param table for the project and when fetching or
	 * unmarshalling fails; ParamTableSystemErrorException from the cache is passed on to the
	 * caller.
	 */
	@Override
	public IXmlRootNode getEventsDefinitionsRootFromParamTable(IProject project) throws ParamTableSystemErrorException {
		IXmlRootNode xmlEventsRoot = null;
		InputStream paramTableStream;
		try {
			paramTableStream = paramTableCacheService.fetchParamTableFromCache(project);
			if(paramTableStream != null) {
				xmlEventsRoot = xmlManager.unmarshallEventsFromFile(paramTableStream);
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(),e);
			final ILog log = ResourcesPlugin.getPlugin().getLog();
			log.log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(),e);
			Logger.getGlobal().warning(e.getMessage());
		}
		return xmlEventsRoot;
	}
	
	/**
	 * Only checks that a cached param table can be fetched, without reading its contents: a null
	 * stream or a core or I/O failure gives false, while ParamTableSystemErrorException
	 * propagates.
	 */
	@Override
	public boolean isRemoteFirmwareValid(IProject project) throws ParamTableSystemErrorException {
		boolean result = true;
		try {
			InputStream paramTableStream = paramTableCacheService.fetchParamTableFromCache(project);
			if(paramTableStream == null) {
				result = false;
			}
				
		} catch (IOException | CoreException e) {
			result = false;
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(),e);
			final ILog log = ResourcesPlugin.getPlugin().getLog();
			log.log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(),e);
		}
		return result;
	}
	
}
