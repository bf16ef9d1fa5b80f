/*
 * Wakes a thread blocked on a given workspace resource once a chosen kind of change to it appears
 * in a resource change event. Each event delta is walked by a visitor built for that resource.
 * When the visitor yields a result, the resource's own delta kind is compared with the configured
 * type, and a match calls notify on the resource object.
 */
package eu.veltanix.xltp.Project.provider;

import eu.veltanix.xltp.Project.EXltpProjectResourceChangeType;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class XltpProjectResourceChangeListener implements IResourceChangeListener {
	
	/**
	 * Serves both as the monitor that waiting threads block on and as the path used to find its
	 * delta.
	 */
	private IResource resource = null;
	/**
	 * Only delta kinds matching this type trigger a notify.
	 */
	private EXltpProjectResourceChangeType type = null;
	
	
	public XltpProjectResourceChangeListener(IResource resource, EXltpProjectResourceChangeType type) {
		this.resource = resource;
		this.type = type;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		if (delta != null) {
			// A new visitor per event keeps results from earlier events out.
			ResourceDeltaVisitor resourceDeltaVisitor = new ResourceDeltaVisitor(this.resource);
			try {
				delta.accept(resourceDeltaVisitor);
			} catch (CoreException e) {
				// A visiting failure is logged, then the result check below still runs.
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
			
			// Wake a thread waiting on the resource when the awaited kind of change occurs
			if (resourceDeltaVisitor.getResult() != null) {
				// Kinds other than ADDED, REMOVED or CHANGED match no case and are ignored.
				switch (delta.findMember(this.resource.getFullPath()).getKind()) {
					case IResourceDelta.ADDED:
						if (this.type.equals(EXltpProjectResourceChangeType.RESOURCE_ADDED)) {
							// notify must hold the resource's monitor, otherwise
							// IllegalMonitorStateException is thrown; it wakes at most one waiter.
							synchronized(this.resource) {
								this.resource.notify();
							}
						}
					break;
					case IResourceDelta.REMOVED:
						if (this.type.equals(EXltpProjectResourceChangeType.RESOURCE_REMOVED)) {
							synchronized(this.resource) {
								this.resource.notify();
							}
						}
					break;
					case IResourceDelta.CHANGED:
						if (this.type.equals(EXltpProjectResourceChangeType.RESOURCE_CHANGED)) {
							synchronized(this.resource) {
								this.resource.notify();
							}
						}
					break;
				}
			}
		}
	}
}
