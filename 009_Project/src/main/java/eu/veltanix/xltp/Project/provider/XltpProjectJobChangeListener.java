/*
 * Wakes a thread waiting on a resource's monitor when a job finishes, by calling notify on that
 * resource from done; the other lifecycle callbacks do nothing.
 */
package eu.veltanix.xltp.Project.provider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;

public class XltpProjectJobChangeListener implements IJobChangeListener {

	private IResource resource;
	
	public XltpProjectJobChangeListener(IResource resource) {
		this.resource=resource;
	}	
	
	@Override
	public void aboutToRun(IJobChangeEvent event) {
	}

	@Override
	public void awake(IJobChangeEvent event) {
	}

	@Override
	public void done(IJobChangeEvent event) {
		synchronized (resource) {
			// notify wakes one thread waiting on this object, such as the caller blocked in
			// handleJobExecution, and it must be called while holding the object's lock.
			resource.notify();
		}
	}

	@Override
	public void running(IJobChangeEvent event) {
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
	}
}
