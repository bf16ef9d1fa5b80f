/*
 * Watches workspace resource changes and, after each change, starts a background thread for any
 * open project whose alarm history XML file or HTML link file shows up in the change delta. Both
 * resources are found through an IXltpAlarmHistoryXMLFile service fetched from OSGi at
 * construction. Each thread is injected from the bundle's Eclipse service context before it
 * starts. A PRE_DELETE event records the project being deleted, which stops those threads for it
 * until a later POST_CHANGE reports its removal.
 */
package eu.veltanix.xltp.Project.XLTPNature.AlarmHistory;

import eu.veltanix.xltp.Project.provider.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class AlarmHistoryFilesListener implements IResourceChangeListener {
	
	private IXltpAlarmHistoryXMLFile alarmHistoryXMLFileService;
	private IEclipseContext _context;
	/**
	 * Project named by the last PRE_DELETE and not yet seen as REMOVED; only one is tracked, so a
	 * second PRE_DELETE replaces it.
	 */
	private IProject toBeDeleted;
	
	public AlarmHistoryFilesListener() {
		BundleContext context = Activator.getContext();
		_context = EclipseContextFactory.getServiceContext(context);
	    ServiceReference<IXltpAlarmHistoryXMLFile> alarmHistoryXmlFileRef = context.getServiceReference(IXltpAlarmHistoryXMLFile.class);
        alarmHistoryXMLFileService = context.getService(alarmHistoryXmlFileRef);
	}
	    
	/**
	 * Each listed event type goes to its own handler; any other type is ignored.
	 */
	public void resourceChanged(IResourceChangeEvent event) {

		switch (event.getType()) {
		  case IResourceChangeEvent.POST_CHANGE:
		    handleResourceChange(event);
		    break;
		  case IResourceChangeEvent.PRE_CLOSE:
		    handleResourcePreClose(event);
		    break;
		  case IResourceChangeEvent.PRE_DELETE:
		    handleResourcePreDelete(event);
		    break;
		  case IResourceChangeEvent.PRE_BUILD:
		    handleResourcePreBuild(event);
		    break;
		  case IResourceChangeEvent.POST_BUILD:
		    handleResourcePostBuild(event);
		    break;
		  case IResourceChangeEvent.PRE_REFRESH:
		    handleResourcePreRefresh(event);
		    break;	
		}
	}
	
	/**
	 * Looks up the resource by its workspace-relative full path below the root delta; null means
	 * the resource did not change in this event.
	 */
	private IResourceDelta findDelta(IResourceDelta rootDelta, IResource resource) {
		IPath resourcePath = resource.getFullPath();
		return rootDelta.findMember(resourcePath);
	}
	
	private void handleResourceChange(IResourceChangeEvent event){
		IResourceDelta rootDelta = event.getDelta();
		// Direct children of the root delta are the top-level resources touched by this change,
		// and only projects among them are handled.
		for(IResourceDelta deltaItem : rootDelta.getAffectedChildren()) {
			IResource mainRes = deltaItem.getResource();
			if(mainRes instanceof IProject) {
				IProject project = (IProject)mainRes;
				if(deltaItem.getKind() == IResourceDelta.REMOVED) {
					if(project.equals(toBeDeleted)) {
						toBeDeleted = null;
					}
				}
				else if(project.isAccessible() && project.equals(toBeDeleted) == false) {
					IResourceDelta targetXMLFile = findDelta(rootDelta, alarmHistoryXMLFileService.getResource(project));
					if(targetXMLFile != null) {
						// The delta kind (ADDED, REMOVED, CHANGED and so on) is handed to the
						// thread, which decides what to do with it.
						Thread worker = new XltpAlarmHistoryXMLFileChangeThread("Updating " + project.getName() + " XML alarm history.", project, targetXMLFile.getKind());
						ContextInjectionFactory.inject(worker, _context);
						worker.start();
					}
					IResourceDelta targetHTMLLinkFile = findDelta(rootDelta, alarmHistoryXMLFileService.getLinkResource(project));
					if(targetHTMLLinkFile != null) {
						Thread worker = new XltpAlarmHistoryLinkFileChangeThread("change on HTML alarm history link", project, targetHTMLLinkFile.getKind());
						ContextInjectionFactory.inject(worker, _context);
						worker.start();
					}
				}
			}
		}
	}

	/**
	 * Build, close and refresh events reach these handlers but change nothing.
	 */
	private void handleResourcePostBuild(IResourceChangeEvent event){
	}
	
	private void handleResourcePreBuild(IResourceChangeEvent event){
	}
	
	private void handleResourcePreClose(IResourceChangeEvent event){
	}
	
	private void handleResourcePreDelete(IResourceChangeEvent event){
		// For PRE_DELETE the event carries the project itself rather than a delta, so the cast
		// holds.
		toBeDeleted = (IProject)event.getResource();
	}

	
	private void handleResourcePreRefresh(IResourceChangeEvent event){
	}

}
