package eu.veltanix.xltp.Project.provider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Creates a linked file that points at a target path, as a workspace job holding the create rule
 * for that file.
 */
public class XltpProjectCreateFileLinkJob extends WorkspaceJob {

	IFile newFile;
	IPath target;

	
	public XltpProjectCreateFileLinkJob(String name,IFile newFile, IPath target) {
		super(name);
		this.newFile=newFile;
		this.target = target;	
		IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		
		setRule(factory.createRule(this.newFile));
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		SubMonitor subMon= SubMonitor.convert(monitor);
		IStatus result= Status.OK_STATUS;
		// Locking the file object means the job body starts only after the caller waiting on this
		// same object has released it through wait.
		synchronized(newFile) {
			try {
				newFile.createLink(target, 320 ,subMon);
			} catch (CoreException e) {
				IStatus status= new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);	
				Logger.getGlobal().log(Level.SEVERE,e.getMessage(), e);
				// Reporting CANCEL instead of ERROR means the job framework treats the failure as
				// a cancellation, so the cause is visible only in the two logs above.
				result = Status.CANCEL_STATUS;
			}
		}
		return result;
	}
}
