package eu.veltanix.xltp.Project.provider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Deletes a workspace resource as a job under the rule factory's delete rule, and does nothing if
 * the resource is already gone at run time. Projects are closed and then deleted together with
 * their contents on disk. Any other resource is deleted with force, so being out of sync does not
 * stop it.
 */
public class XltpProjectDeleteResourceJob extends WorkspaceJob {

	IResource resource;
	
	public XltpProjectDeleteResourceJob(String name,IResource resource) {
		super(name);
		this.resource=resource;
		IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		
		setRule(factory.deleteRule(this.resource));
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		SubMonitor subMon= SubMonitor.convert(monitor);
		IStatus result= Status.OK_STATUS;
		// The caller waits on this same resource object, so the body runs only after that wait
		// releases the lock.
		synchronized(resource) {
			try {
				if(resource.exists()) {
					// A project is closed first and then deleted with deleteContent and force both
					// set to true; the same monitor is passed to both calls.
					if(resource instanceof IProject) {
						((IProject)resource).close(subMon);
						((IProject)resource).delete(true,true,subMon);
					}else {
						resource.delete(true, subMon);
					}
				}
			} catch (CoreException e) {
				IStatus status= new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);	
				Logger.getGlobal().log(Level.SEVERE,e.getMessage(), e);
				result = Status.CANCEL_STATUS;
			}
		}
		return result;
	}
}
