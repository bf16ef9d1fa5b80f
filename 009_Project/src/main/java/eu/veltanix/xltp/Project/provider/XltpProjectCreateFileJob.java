/*
 * Writes a stream into a workspace file as a workspace job, replacing the contents when the file
 * exists and creating it otherwise. The constructor sets a create rule from the workspace rule
 * factory, so other jobs with conflicting rules on that file wait. Failures are logged to the
 * platform log and the global Java logger and reported as a cancel status instead of being thrown.
 */
package eu.veltanix.xltp.Project.provider;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class XltpProjectCreateFileJob extends WorkspaceJob {

	IFile newFile;
	InputStream sourceStream;
	
	public XltpProjectCreateFileJob(String name,IFile newFile, InputStream sourceStream) {
		super(name);
		this.newFile=newFile;
		this.sourceStream = sourceStream;
		IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		
		setRule(factory.createRule(this.newFile));
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		SubMonitor subMon= SubMonitor.convert(monitor);
		IStatus result= Status.OK_STATUS;
		// The caller in the management class waits on this same file object, so this body starts
		// only after its wait releases the lock and the completion notify cannot be missed.
		synchronized(newFile) {
			try {
				if(newFile.exists()) {
					// Forces the write even if the file is out of sync with the file system, and
					// keeps no local history.
					newFile.setContents(sourceStream, true, false, subMon);
				}else {
		
					newFile.create(sourceStream, true, subMon);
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
