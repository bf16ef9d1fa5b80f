/*
 * Keeps a project's device status events in a single XML file under ".portable", together with a
 * markers folder and a link file in a visible project folder that points at the XML file. Reads go
 * through the inherited getReadAccess overload, writes and folder or link creation go through the
 * project management service, and conversion between XML and the root node model is delegated to
 * the XML manager service. Both services are bound as OSGi references, and every method that calls
 * one assumes it is already bound.
 */
package eu.veltanix.xltp.Project.XLTPNature.DeviceStatus;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.XLTPNature.XltpProjectFileHandling;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(immediate=false)
public class XltpDeviceStatusXMLFile extends XltpProjectFileHandling implements IXltpDeviceStatusXMLFile{
	
	/**
	 * Bound through setManager and used for all marshalling, unmarshalling and creation of new XML
	 * model objects.
	 */
	IXltpXMLManager xltpXMLService;
	
	@Activate public synchronized void activate() {}
	
	@Deactivate public synchronized void deactivate() {}

	@Reference public synchronized void setManager(IXltpXMLManager service) {
		xltpXMLService = service;
	}
	
	/**
	 * Clears the field only when the instance being unbound is the current one, so a replacement
	 * bound before the old service is released is kept.
	 */
	public synchronized void unsetManager(IXltpXMLManager service) {
		if (xltpXMLService == service) {
			xltpXMLService = null;
		}
	}
	
	private IXltpProjectManagement projectManagementService;
	
	@Reference public synchronized void setProjectManagementService(IXltpProjectManagement service) {
		projectManagementService = service;
	}
	
	public synchronized void unsetProjectManagementService(IXltpProjectManagement service) {
		if (projectManagementService == service) {
			projectManagementService = null;
		}
	}

	private final String deviceEventsFileName = "deviceStatus.xml";
	/**
	 * All reads, writes and touches use this project-relative path, which gives
	 * ".portable/deviceStatus.xml".
	 */
	private final String deviceEventsFileFullPath = ".portable/" + deviceEventsFileName;
	private final String deviceEventsMarkersFolderName = "statusMarkersResource";
	private final String deviceEventsMarkersFolderFullPath = ".portable/" + deviceEventsMarkersFolderName; 
	/**
	 * Project-relative path of the link file that exposes the hidden XML file in a visible folder.
	 */
	private final String deviceEventsLinkTarget = "System Manager/DeviceStatus";
	
	@Override
	public InputStream getReadAccess(IProject project) throws CoreException {
		return getReadAccess(project, deviceEventsFileFullPath);
	}

	@Override
	public void writeData(IProject project, InputStream data) throws CoreException {	
		projectManagementService.createFileInProject(project, data, deviceEventsFileFullPath);
	}

	@Override
	public void generateDeviceEventsFile(IXmlRootNode xmlData, IProject project) throws CoreException,
			IOException {
		// writeData consumes the marshalled stream, and the stream is closed once the write
		// returns.
		InputStream tmpInput = xltpXMLService.marshallDeviceEventsToStream(xmlData);
		writeData(project, tmpInput);
		tmpInput.close();
	}

	@Override
	public IResource getResource(IProject project) {
		return project.getFile(deviceEventsFileFullPath);
	}

	@Override
	public IXmlRootNode getRootNode(IProject project) throws CoreException, IOException {
		IXmlRootNode result = null;
		// A null stream gives a null result rather than an exception, so callers must handle a
		// project without readable status data.
		InputStream fileStream = getReadAccess(project);
		if (fileStream != null){
			result = xltpXMLService.unmarshallEventsFromFile(fileStream);
			fileStream.close();
		}
		return result;
	}

	@Override
	public IResource getLinkResource(IProject project) {
		return project.getFile(deviceEventsLinkTarget);
	}

	@Override
	public IResource getMarkersResource(IProject project) {
		IFolder markersFolder = project.getFolder(deviceEventsMarkersFolderFullPath);
		// The folder is created lazily and only for an accessible project, but the handle is
		// returned either way, so it may not exist.
		if (project.isAccessible()){
			// Locking around the exists check and the create keeps threads that share this handle
			// from both trying to create the folder.
			synchronized(markersFolder){
				if (!markersFolder.exists()){
					projectManagementService.createFolderInProject(project, markersFolder.getProjectRelativePath(), false);
				}
			}
		}
		return markersFolder;
	}

	@Override
	public void createDeviceEventsLink(IProject project) {
		IFile paramTableLink = (IFile) getLinkResource(project);
		// The link path has two segments, so its parent is a folder, and that is why the cast to
		// IFolder below holds.
		IContainer parentFolder = paramTableLink.getParent();
		synchronized(parentFolder){
			if (!parentFolder.exists()){
				projectManagementService.createFolderInProject(project, (((IFolder) parentFolder).getProjectRelativePath()), false);
			}
		}
		IFile targetFile = project.getFile(deviceEventsFileFullPath);
		// When the XML file does not exist yet, only the parent folder is ensured and no link is
		// made.
		if (targetFile.exists()) {
			// For a project "P" this builds "${WORKSPACE_LOC}/P/.portable/deviceStatus.xml", which
			// Eclipse resolves against the workspace location.
			String location = "${WORKSPACE_LOC}" + targetFile.getFullPath().toOSString();
			IPath linkTargetPath = new Path(location);
			projectManagementService.createLinkInProject(project, paramTableLink, linkTargetPath);
		}
	}

	@Override
	public void removeDeviceEventsLink(IProject project) {
		IResource link = getLinkResource(project);
		if (link != null){
			// Deletes only a link that exists, so repeated removals are harmless.
			if (link.exists()){
				projectManagementService.deleteProjectResource(link);
			}
		}
	}

	@Override
	public IXmlDeviceInfo getNewDeviceInfo() {
		return xltpXMLService.getNewDeviceInfo();
	}
	
	@Override
	public void touchFile(IProject project) throws CoreException{
		IFile deviceStatusFile = project.getFile(deviceEventsFileFullPath);
		// Touching broadcasts a content change for the file without rewriting it.
		if (deviceStatusFile.exists())
			deviceStatusFile.touch(null);
	}
	
	@Override
	public IXmlAnnotationsEvent createSystemEvent(){
		// Builds a fresh event with fixed defaults: severity "__XEvCritical", an empty
		// description, index -1 and inactive.
		IXmlAnnotationsEvent systemChangeEvent = xltpXMLService.getNewXmlAnnotationsEvent();
		systemChangeEvent.setEventSeverity("__XEvCritical");
		systemChangeEvent.setEventDescription("");
		systemChangeEvent.setEventIndex(-1);
		systemChangeEvent.setActive(false);
		return systemChangeEvent;
	}
	
	@Override
	public IXmlRootNode getNewRootNode(){
		return xltpXMLService.getNewXmlRootNode();
	}
	
}
