package eu.veltanix.xltp.Project.XLTPNature.DeviceStatus;

import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;
import eu.veltanix.xltp.Project.provider.Activator;

import javax.annotation.PreDestroy;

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

/**
 * <p>
 * <b><i>File changes listener.</i></b>
 * <p>
 * This listener will listen to each file change on the Eclipse workspace where
 * the project resides.
 */
public class DeviceStatusFilesListener implements IResourceChangeListener {
	private IXltpDeviceStatusXMLFile deviceStatusXmlFileService;
	private IEclipseContext _context;
	private IProject toBeDeleted;

	private IDeviceStatusService deviceStatusService;

	/**
	 * <b><i>Constructor of the changes listener object.</i></b>
	 * <p>
	 * Looks up the services needed to react to the workspace changes.
	 */
	public DeviceStatusFilesListener() {
		BundleContext context = Activator.getContext();
		_context = EclipseContextFactory.getServiceContext(context);
		
		ServiceReference<IXltpDeviceStatusXMLFile> deviceStatusXmlFileRef = context.getServiceReference(IXltpDeviceStatusXMLFile.class);
		deviceStatusXmlFileService = context.getService(deviceStatusXmlFileRef);
		
		ServiceReference<IDeviceStatusService> deviceStatusServiceRef = Activator.getContext().getServiceReference(IDeviceStatusService.class);
		deviceStatusService = Activator.getContext().getService(deviceStatusServiceRef);
	}
	
	@PreDestroy
	public void dispose() {
	}
	
	/**
	 * <b><i>Main handler of the events.</i></b>
	 * <p>
	 * Dispatches to the different handlers depending on the
	 * type of change triggered on the workspace.
	 * <p>
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {

		switch (event.getType()) {
		case IResourceChangeEvent.POST_BUILD:
			handleResourcePostBuild(event);
			break;
		case IResourceChangeEvent.PRE_BUILD:
			handleResourcePreBuild(event);
			break;
		case IResourceChangeEvent.PRE_CLOSE:
			handleResourcePreClose(event);
			break;
		case IResourceChangeEvent.PRE_DELETE:
			handleResourcePreDelete(event);
			break;
		case IResourceChangeEvent.PRE_REFRESH:
			handleResourcePreRefresh(event);
			break;
		case IResourceChangeEvent.POST_CHANGE:
			handleResourceChange(event);
			break;
		}
	}
	
	/**
	 * <p>
	 * <p>
	 * @param rootDelta The workspace root delta
	 * @param resource The resource for which we need to find the differences
	 * @return The delta object of the resource (if existing, else <b><i>null</i></b>)
	 */
	private IResourceDelta findDelta(IResourceDelta rootDelta, IResource resource) {
		IPath resourcePath = resource.getFullPath();
		return rootDelta.findMember(resourcePath);
	}

	/**
	 * <b><i>Project tree changes, modification or addition of any element will be
	 * handled.</i></b>
	 * <p>
	 * @param event The resource changed reference handler
	 */
	private void handleResourceChange(IResourceChangeEvent event) {
		IResourceDelta rootDelta = event.getDelta();
		for(IResourceDelta deltaItem : rootDelta.getAffectedChildren()) {
			IResource mainRes = deltaItem.getResource();
			if (mainRes instanceof IProject) {
				// Collect the changed projects
				IProject project = (IProject) mainRes;
				if(deltaItem.getKind() == IResourceDelta.REMOVED) {
					// When removing
					if(project.equals(toBeDeleted)) {
						toBeDeleted = null;
					}
				} else {
					// When changing or adding
					if(!project.isAccessible() || project.equals(toBeDeleted)) {
						continue;
					} else {
						IResourceDelta targetXMLFile = findDelta(rootDelta, deviceStatusXmlFileService.getResource(project));
						if(targetXMLFile!= null) {
							Thread worker = new XltpDeviceStatusXMLFileChangeThread("Updating "+project.getName()+" XML device events.", project, targetXMLFile.getKind());
							ContextInjectionFactory.inject(worker, _context);
						}
						IResourceDelta targetXMLLinkFile = findDelta(rootDelta, deviceStatusXmlFileService.getLinkResource(project));
						if(targetXMLLinkFile != null) {
							Thread worker = new XltpDeviceStatusLinkFileChangeThread("change on HTML device events link", project, targetXMLLinkFile.getKind());
							ContextInjectionFactory.inject(worker, _context);
							worker.start();
						}
					}
				}
			}
		}
	}

	/**
	 * @param event The resource changed reference handler
	 */
	private void handleResourcePostBuild(IResourceChangeEvent event) {
		// We are skipping this
	}

	/**
	 * @param event The resource changed reference handler
	 */
	private void handleResourcePreBuild(IResourceChangeEvent event) {
		// We are skipping this
	}

	/**
	 * <b><i>When closing a project.</i></b>
	 * <p>
	 * Removes the device status FSM of the project.
	 * <p>
	 * @param event The resource changed reference handler
	 */
	private void handleResourcePreClose(IResourceChangeEvent event) {
		IProject closingProject = (IProject) event.getResource();
		this.deviceStatusService.removeFSM(closingProject);
	}

	/**
	 * <b><i>When deleting a project.</i></b>
	 * <p>
	 * Removes the device status FSM of the project and registers that the
	 * project is being deleted, so that later changes on it are ignored.
	 * <p>
	 * @param event The resource changed reference handler
	 */
	private void handleResourcePreDelete(IResourceChangeEvent event) {
		toBeDeleted = (IProject) event.getResource();
		this.deviceStatusService.removeFSM(toBeDeleted);
	}

	/**
	 * @param event The resource changed reference handler
	 */
	private void handleResourcePreRefresh(IResourceChangeEvent event) {
		// We are skipping this
	}
	
}
