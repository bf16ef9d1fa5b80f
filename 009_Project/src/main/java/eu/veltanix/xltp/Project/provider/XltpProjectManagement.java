/*
 * Provides project operations as an OSGi component: creating projects, adding and removing
 * natures, creating folder chains, files and links, and deleting resources. Each of these
 * operations builds a specific workspace job and passes it to handleJobExecution. That method
 * schedules the job, blocks the calling thread on the resource's monitor until the job's listener
 * signals done, and then joins the job. When a job is scheduled, the operation therefore returns
 * only after the job has finished or the wait was interrupted. Job failures are logged and never
 * reach the caller.
 */
package eu.veltanix.xltp.Project.provider;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.Project.EXltpProjectResourceChangeType;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.XLTPNature.Nature;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpProjectManagement implements IXltpProjectManagement{

	private IXltpXMLManager xltpXMLService;
	
	/**
	 * Bound by Declarative Services. unsetManager clears the field only when the departing service
	 * is the one currently held, so a late unbind of an older instance leaves a newer one in
	 * place.
	 */
	@Reference
	public synchronized void setManager(IXltpXMLManager service) {
		xltpXMLService=service;		
	}
	
	public synchronized void unsetManager(IXltpXMLManager service) {
		if(xltpXMLService==service) {
			xltpXMLService=null;
		}
	}
	
	/**
	 * Builds a description for the named project and runs the creation job synchronously. The
	 * returned handle always refers to the project name, even if creation failed and was only
	 * logged.
	 */
	public IProject createBaseProject(String projectName,URI location) {	
		IProject newProject=null;						
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();												
							
		newProject = root.getProject(projectName);					
		
		URI projectLocation = location;			
		IProjectDescription desc = newProject.getWorkspace().newProjectDescription(newProject.getName());
			
		// the workspace root itself means the default location
		if (location != null && ResourcesPlugin.getWorkspace().getRoot().getLocationURI().equals(location)) {
			projectLocation = null;
  		}
			
		// A null location URI makes Eclipse place the project in its default location under the
		// workspace root.
		desc.setLocationURI(projectLocation);
			
		WorkspaceJob createProjectJob = new XltpProjectCreationJob("create project " + newProject.getName(),newProject,desc);
		handleJobExecution(createProjectJob, newProject);	
		
		return newProject;
	}
	boolean hasCompleted=false;
	/**
	 * Hands the already modified description to a nature change job and waits for it through
	 * handleJobExecution.
	 */
	private void scheduleNatureChange(IProject project, IProjectDescription description) {
		WorkspaceJob changeNatureJob = new XltpProjectChangeNatureJob("change Nature in project " + project.getName(), project,description);
		handleJobExecution(changeNatureJob, project);
	}
	/**
	 * Does nothing when the nature is already present; otherwise it appends natureId to the
	 * current list, e.g. [a, b] plus c gives [a, b, c]. hasNature and getDescription throw
	 * CoreException when the project is missing or closed.
	 */
	public void addNature(IProject project, String natureId) throws CoreException {
		if (!project.hasNature(natureId)) {
			hasCompleted=false;
			IProjectDescription description = project.getDescription();
			String[] prevNatures= description.getNatureIds();
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// adding.
			List<String> newNatures = new ArrayList<String>(Arrays.asList(prevNatures));
			newNatures.add(natureId);
			String[] newNat= new String[newNatures.size()]; 
			newNat=newNatures.toArray(newNat);
			description.setNatureIds(newNat);
			
			scheduleNatureChange(project, description);							
		}
	}
	
	public void removeNature(IProject project, String natureId) throws CoreException {
		if(project.hasNature(natureId)) {
			IProjectDescription description = project.getDescription();
			String[] prevNatures= description.getNatureIds();
			List<String> newNatures = new ArrayList<String>(Arrays.asList(prevNatures));
			// remove(Object) drops only the first matching entry, e.g. [a, b, c] minus b gives [a,
			// c].
			newNatures.remove(natureId);
			String[] newNat= new String[newNatures.size()]; 
			newNat=newNatures.toArray(newNat);
			description.setNatureIds(newNat);
			
			scheduleNatureChange(project, description);
		}
	}
	
	
	public String getInfo() {
		return "OSGi XLTP project management ";
	}
	
	/**
	 * Returns the symbolic name of the OSGi bundle that loaded this class.
	 */
	protected String getBundleName() {
		return FrameworkUtil.getBundle(this.getClass()).getSymbolicName();
	}
	
	/**
	 * The three add methods differ only in which nature class supplies the id.
	 */
	public void addXltpNature(IProject newProject) throws CoreException {
		String natureId = Nature.getNatureId();
		addNature(newProject, natureId);
	}
	public void addXltpCNature(IProject newProject) throws CoreException {
		String natureId = eu.veltanix.xltp.Project.XLTPCNature.Nature.getNatureId();
		addNature(newProject, natureId);
	}
	public void addXltpCANOpenNature(IProject newProject) throws CoreException {
		String natureId = eu.veltanix.xltp.Project.XLTPCANOpenNature.Nature.getNatureId();
		addNature(newProject, natureId);
	}
	
	/**
	 * The three remove methods differ only in which nature class supplies the id.
	 */
	public void removeXltpNature(IProject newProject) throws CoreException {
		String natureId = Nature.getNatureId();
		removeNature(newProject, natureId);
	}
	public void removeXltpCNature(IProject newProject) throws CoreException {
		String natureId = eu.veltanix.xltp.Project.XLTPCNature.Nature.getNatureId();
		removeNature(newProject, natureId);
	}
	public void removeXltpCANOpenNature(IProject newProject) throws CoreException {
		String natureId = eu.veltanix.xltp.Project.XLTPCANOpenNature.Nature.getNatureId();
		removeNature(newProject, natureId);
	}
	
	public String getXLTPNatureId() {
		return Nature.getNatureId();
	}
	
	/**
	 * Walks the path's segments from the project downward, creating each folder through a
	 * waited-on job and then using it as the parent for the next segment. With discardLast set,
	 * any segment whose text equals the last segment is skipped, so src/gen/a.c creates only src
	 * and gen. Nothing happens if the project is not accessible.
	 */
	@Override	
	public void createFolderInProject(IProject project, IPath folder,boolean discardLast) {
	if(project.isAccessible()) {
		Object parent = project;
		for(String newFolderName : folder.segments()) {
			if(!discardLast || (discardLast && !(newFolderName.compareTo(folder.lastSegment())==0))) {
				IPath newFolderPath = new Path(newFolderName);
				// parent starts as the project, which is an IContainer, and later holds the folder
				// just created.
				IFolder newFolder = ((IContainer)parent).getFolder(newFolderPath);
				WorkspaceJob createFolderJob = new XltpProjectCreateFolderJob("add folder to project " + project.getName(),newFolder);
				handleJobExecution(createFolderJob, newFolder);
				try {
					// Depth one syncs the new folder and its direct children with the file system;
					// a failure is logged and the loop continues.
					newFolder.refreshLocal(IResource.DEPTH_ONE, null);
				} catch (CoreException e) {
					IStatus status= new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);	
					Logger.getGlobal().log(Level.SEVERE,e.getMessage(), e);
				}
				parent = newFolder;
			}		
		}		
	}		
}	
	
	/**
	 * Creates any missing parent folders for targetFileName and then writes the stream into the
	 * file through a job. For example, docs/readme.txt first creates docs and then the file.
	 */
	@Override
	public void createFileInProject(IProject project, InputStream sourceStream, String targetFileName) {
		if(project.isAccessible()) {				
			IFile fileInProject = project.getFile(targetFileName);
			IPath filePath = fileInProject.getProjectRelativePath();
						
			createFolderInProject(project,filePath,true);
			
			IFile targetFile=project.getFile(filePath);
			
			
			WorkspaceJob createFileJob = new XltpProjectCreateFileJob("Add file to project " + project.getName(), targetFile,sourceStream);
			handleJobExecution(createFileJob, targetFile);

		}
	}
	// runs the job and blocks until the listener signals completion on the resource monitor
	private void handleJobExecution(WorkspaceJob job, IResource resource) {
		// The listener gets the same resource object that this method waits on, so its notify in
		// done reaches this thread.
		IJobChangeListener jobListener = new XltpProjectJobChangeListener(resource);
		job.addJobChangeListener(jobListener);
		job.setPriority(Job.SHORT);
		try {
					// The job is scheduled while this thread holds the resource monitor. Jobs that
					// lock the same object cannot start their body until wait releases it.
					synchronized (resource) {
							job.schedule();
							resource.wait();
							// After the wake-up, join also waits until the job manager reports the
							// job finished.
							job.join();
						}
		} catch (InterruptedException e) {
			IStatus status= new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);	
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(), e);								
		}finally {
			// The listener is removed on every path, so it does not stay attached to the job.
			job.removeJobChangeListener(jobListener);
		}
	}
	/**
	 * Ensures the parent folders of the link file exist and then creates the link through a job;
	 * nothing happens if the project is not accessible.
	 */
	@Override
	public void createLinkInProject(IProject project, IFile linkFile, IPath linkTarget) {
	if(project.isAccessible()) {
									
			IPath filePath = linkFile.getProjectRelativePath();
						
			createFolderInProject(project,filePath,true);
						
			WorkspaceJob createLinkJob = new XltpProjectCreateFileLinkJob("creating link " + linkFile.getFullPath().toString(), linkFile,linkTarget);
			handleJobExecution(createLinkJob, linkFile);
		}		
	}

	/**
	 * Skips resources that no longer exist; the job checks existence again when it runs.
	 */
	@Override
	public void deleteProjectResource(IResource resource) {
		if(resource.exists()) {
			WorkspaceJob deleteFileJob = new XltpProjectDeleteResourceJob("Delete file " + resource.getName() + " from project " + resource.getProject().getName(), resource);
			handleJobExecution(deleteFileJob, resource);
		}
	}
	/**
	 * Returns a new listener for the given resource on each call, with change type
	 * RESOURCE_CHANGED; it is not registered with the workspace here.
	 */
	public IResourceChangeListener getResourceChangeListener(IResource resource) {
		return new XltpProjectResourceChangeListener(resource,EXltpProjectResourceChangeType.RESOURCE_CHANGED);
		}

}
