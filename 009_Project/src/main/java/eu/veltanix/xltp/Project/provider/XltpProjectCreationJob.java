/*
 * Creates a project from a description if it is not there yet and then opens it, as a workspace
 * job. The constructor picks a modify rule when the project already exists and a create rule
 * otherwise. That choice is made when the job is built, so it reflects the project's state at that
 * moment and not at run time.
 */
package eu.veltanix.xltp.Project.provider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class XltpProjectCreationJob extends WorkspaceJob {

	IProject newProject;
	IProjectDescription description;
	IResourceRuleFactory factory;
	
	public XltpProjectCreationJob(String name,IProject project, IProjectDescription description) {
		super(name);
		this.newProject=project;
		this.description = description;
		factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		if(newProject.exists()) {
			setRule(factory.modifyRule(newProject));
		}else {
			setRule(factory.createRule(newProject));
		}		
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		// Two work units: one for creating and one for opening. When the project already exists,
		// the first unit is never split off.
		SubMonitor subMon= SubMonitor.convert(monitor,2);
		IStatus result= Status.OK_STATUS;
		// Locking the project object keeps the body from starting until the caller blocked on this
		// same object has entered wait.
		synchronized(newProject) {
			try {
				if(!newProject.exists()) {
					newProject.create(description, subMon.split(1));
					}
				newProject.open(64, subMon.split(1));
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
