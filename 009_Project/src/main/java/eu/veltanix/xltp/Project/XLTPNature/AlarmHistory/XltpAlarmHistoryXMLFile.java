/*
 * Manages one alarm history XML file kept at a fixed path inside an Eclipse project, plus a linked
 * file in another project folder that points to it. Reads use the inherited getReadAccess helper.
 * Writes, folder creation, link creation and link deletion go to the injected project-management
 * service, and the injected XML manager turns a root node into a stream. Both services must be
 * bound by OSGi before these methods run. createXMLAlarmHistoryFromRootData marshals and then
 * writes, and createAlarmHistoryLink makes a link only once the target file exists.
 */
package eu.veltanix.xltp.Project.XLTPNature.AlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryXMLManager;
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

@Component(immediate = false)
public class XltpAlarmHistoryXMLFile extends XltpProjectFileHandling implements IXltpAlarmHistoryXMLFile {
	IAlarmHistoryXMLManager xltpXMLService;
	private IXltpProjectManagement projectManagementService;
	
	@Activate
	public synchronized void activate() {}

	@Deactivate
	public synchronized void deactivate() {}

	@Reference(service = IAlarmHistoryXMLManager.class)
	public synchronized void setManager(IAlarmHistoryXMLManager service) {
		this.xltpXMLService = service;
	}

	/**
	 * The field is cleared only when the unbound instance is the one held, so a replacement that
	 * was bound first is kept.
	 */
	public synchronized void unsetManager(IAlarmHistoryXMLManager service) {
		if (this.xltpXMLService == service) {
			this.xltpXMLService = null;
		}
	}
	
	@Reference(service = IXltpProjectManagement.class)
	public synchronized void setProjectManagementService(IXltpProjectManagement service) {
		this.projectManagementService = service;
	}

	public synchronized void unsetProjectManagementService(IXltpProjectManagement service) {
		if (this.projectManagementService == service) {
			this.projectManagementService = null;
		}
	}

	
	private final String alarmHistoryFileName = "alarmHistory.xml";
	/**
	 * Project-relative path used by read, write, touch and getResource alike.
	 */
	private final String alarmHistoryFileFullPath = ".portable/alarmHistory.xml";
	/**
	 * Project-relative path of the link file, whose parent folder is created on demand.
	 */
	private final String alarmHistoryLinkTarget = "System Manager/AlarmHistory";
	
	@Override
	public InputStream getReadAccess(IProject project) throws CoreException {
		return getReadAccess(project, alarmHistoryFileFullPath);
	}
	
	@Override
	public void writeData(IProject project, InputStream data) throws CoreException {
		projectManagementService.createFileInProject(project, data, alarmHistoryFileFullPath);
	}
	
	@Override
	public void touchFile(IProject project) throws CoreException {
		// Touching with no progress monitor marks the file changed in the workspace without
		// altering its content.
		project.getFile(alarmHistoryFileFullPath).touch(null);
	}
	
	@Override
	public IResource getResource(IProject project) {
		return project.getFile(alarmHistoryFileFullPath);
	}
	
	@Override
	public IResource getLinkResource(IProject project) {
		// Returns a handle only, and the file may not exist yet.
		return project.getFile(alarmHistoryLinkTarget);
		}
	
	
	/**
	 * @category Link related operations
	 */
	@Override
	public void createAlarmHistoryLink(IProject project) {
		// The cast holds because getLinkResource returns project.getFile.
		IFile AlarmHistoryLink = (IFile) getLinkResource(project);
		IContainer parentFolder = AlarmHistoryLink.getParent();		
		// The existence check and folder creation run inside a block synchronized on the parent
		// handle; the IFolder cast holds because the link path has a folder as parent, not the
		// project root.
		synchronized (parentFolder) {
			if(!parentFolder.exists()) {
				this.projectManagementService.createFolderInProject(project, ((IFolder)parentFolder).getProjectRelativePath(), false);
			}
		}
		IFile targetFile = project.getFile(alarmHistoryFileFullPath);
		// If the target file is missing, no link is made and no error is raised.
		if (targetFile.exists()) {
			// For a target with full path /P/.portable/alarmHistory.xml, this yields
			// ${WORKSPACE_LOC}/P/.portable/alarmHistory.xml (OS separators), which resolves
			// against the workspace location.
			String location = "${WORKSPACE_LOC}" +
					targetFile.getFullPath().toOSString();
			IPath linkTargetPath = new Path(location);
			this.projectManagementService.createLinkInProject(project,AlarmHistoryLink,linkTargetPath);
		}		
	}
		
	@Override
	public void removeAlarmHistoryLink(IProject project) {
		IResource link = getLinkResource(project);
		if (link != null && link.exists()) {
			this.projectManagementService.deleteProjectResource(link);
		}
	}
		
	@Override
	public void createXMLAlarmHistoryFromRootData(IProject project,IAlarmHistoryRootXMLNode alarmHistory) throws CoreException, IOException {
		InputStream alarmHistoryStream = xltpXMLService.marshallAlarmHistoryToStream(alarmHistory);
		writeData(project,alarmHistoryStream);
		// The stream is closed only after writeData returns.
		alarmHistoryStream.close();
	}
}
