/*
 * Reacts to workspace resource-change events per project: after a change, a delta on a project's
 * parameter table XML file or on its link file starts a dedicated worker thread carrying that
 * delta's kind, while pre-close and pre-delete events post a close-GUI request through the OSGi
 * EventAdmin. The two services are looked up once from the bundle context when the listener is
 * built. The field toBeDeleted is shared between the pre-delete and post-change handlers to skip
 * projects that are being deleted.
 */
package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.Project.provider.Activator;

import java.util.HashMap;
import java.util.Map;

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
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * This class listens for changes on the parameter table xml file and its link file, starting the matching handler
 * when they change, and signals a GUI close request when a project is closed or deleted.
 */

public class ParamTableFilesListener implements IResourceChangeListener {

	/**
	 * Resolves, per project, the XML file and link resources whose paths are searched for in each
	 * delta.
	 */
	private IXltpParamTableXMLFile paramTableXmlFileService;
	private IEclipseContext _context;
	/**
	 * Set by PRE_DELETE; while it holds a project, post-change deltas for that project start no
	 * worker, and it is cleared once that project's REMOVED delta arrives.
	 */
	private IProject toBeDeleted;
	private EventAdmin eventAdmin;

	public ParamTableFilesListener() {
		BundleContext context = Activator.getContext();
		this._context = EclipseContextFactory.getServiceContext(context);
		ServiceReference<IXltpParamTableXMLFile> paramTableXmlFileRef = context
				.getServiceReference(IXltpParamTableXMLFile.class);
		this.paramTableXmlFileService = context.getService(paramTableXmlFileRef);

		ServiceReference<EventAdmin> eventAdminRef = context.getServiceReference(EventAdmin.class);
		this.eventAdmin = context.getService(eventAdminRef);
	}

	/**
	 * The build and refresh handlers are empty, so only POST_CHANGE, PRE_CLOSE and PRE_DELETE have
	 * any effect.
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
			default:
				break;
		}
	}

	/**
	 * findMember yields null when the delta tree holds no change at that path, which callers use
	 * as "this file was not touched".
	 */
	private IResourceDelta findDelta(IResourceDelta rootDelta, IResource resource) {
		IPath resourcePath = resource.getFullPath();
		return rootDelta.findMember(resourcePath);
	}

	private void handleResourceChange(IResourceChangeEvent event) {

		IResourceDelta rootDelta = event.getDelta();
		// Only the workspace root's direct children are walked, so each item is checked for being
		// a project before its files are looked up.
		IResourceDelta[] deltas = rootDelta.getAffectedChildren();
		for (IResourceDelta deltaItem : deltas) {

			IResource mainRes = deltaItem.getResource();
			if (mainRes instanceof IProject) {
				IProject project = (IProject) mainRes;

				/* if the project has been removed... */
				if (deltaItem.getKind() == IResourceDelta.REMOVED) {
					/* ...clear the pending deletion marker */
					if (project.equals(toBeDeleted))
						toBeDeleted = null;
				} else {
					/* If the project is opened and not being deleted... */
					if (project.isAccessible() && !project.equals(toBeDeleted)) {
						/*
						 * if there is a delta on the parameter table xml file...
						 */
						IResourceDelta targetXMLFile = findDelta(rootDelta,
								this.paramTableXmlFileService.getResource(project));
						// The delta kind is passed on so the worker can tell an added, removed or
						// changed file apart.
						if (targetXMLFile != null) {
							Thread worker = new XltpParamTableXMLFileChangeThread(
									"Updating " + project.getName() + " XML param table.", project,
									targetXMLFile.getKind());
							// Injection happens before start so the worker's injected members are
							// set before its run begins.
							ContextInjectionFactory.inject(worker, _context);
							worker.start();

						}

						IResourceDelta targetHTMLLinkFile = findDelta(rootDelta,
								this.paramTableXmlFileService.getLinkResource(project));
						if (targetHTMLLinkFile != null) {
							Thread worker = new XltpParamTableLinkFileChangeThread("change on HTML param table link",
									project, targetHTMLLinkFile.getKind());
							ContextInjectionFactory.inject(worker, _context);
							worker.start();
						}

					}
				}
			}

		}
	}

	private void handleResourcePostBuild(IResourceChangeEvent event) {
	}

	private void handleResourcePreBuild(IResourceChangeEvent event) {
	}

	private void handleResourcePreClose(IResourceChangeEvent event) {
		// For PRE_CLOSE the event's resource is the project being closed, which makes this cast
		// hold.
		IProject project = (IProject) event.getResource();

		postCloseGUICommand(project);
	}

	private void handleResourcePreDelete(IResourceChangeEvent event) {
		// Example: deleting project P first sets toBeDeleted to P here, then the later POST_CHANGE
		// with P REMOVED resets it to null.
		toBeDeleted = (IProject) event.getResource();

		postCloseGUICommand(toBeDeleted);
	}

	private void handleResourcePreRefresh(IResourceChangeEvent event) {
	}

	private void postCloseGUICommand(IProject project) {

		Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", project);
		// postEvent delivers asynchronously, so the close request does not block the workspace
		// operation.
		this.eventAdmin.postEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC/REQ/CLOSEGUI", eventContent));

	}
}
