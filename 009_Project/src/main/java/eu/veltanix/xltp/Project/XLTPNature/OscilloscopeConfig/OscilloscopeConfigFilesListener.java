/*
 * Listens to workspace resource-change events and, for each POST_CHANGE, checks every changed
 * project for changes in the folder that the configuration service names for that project. When a
 * file there with the configuration extension was added, removed or changed, it posts one
 * asynchronous reload event carrying the project. The configuration service and the event service
 * are looked up once, when the listener is built, and are then used for every event. The
 * constructor therefore has to run after the bundle has started and both services are registered.
 */
package eu.veltanix.xltp.Project.XLTPNature.OscilloscopeConfig;

import eu.veltanix.xltp.Project.provider.Activator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class OscilloscopeConfigFilesListener implements IResourceChangeListener{

	private IXltpOscilloscopeConfigXMLFile oscilloscopeConfigXMLFileService;
	private EventAdmin eventAdmin;

	/**
	 * The bundle context and both services must be available at this point, because the references
	 * are resolved only here and a service registered later is not picked up.
	 */
	public OscilloscopeConfigFilesListener() {
		BundleContext context = Activator.getContext();

		ServiceReference<IXltpOscilloscopeConfigXMLFile> xmlRef =
				context.getServiceReference(IXltpOscilloscopeConfigXMLFile.class);
		this.oscilloscopeConfigXMLFileService = context.getService(xmlRef);

		ServiceReference<EventAdmin> eventAdminRef = context.getServiceReference(EventAdmin.class);
		this.eventAdmin = context.getService(eventAdminRef);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Which types arrive depends on the event mask used when this listener was added to the
		// workspace; any type without a case falls through to default and is ignored.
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
	 * handle when a resource is changed POST_CHANGE
	 * 
	 * @param event
	 */
	private void handleResourceChange(IResourceChangeEvent event) {
		// For POST_CHANGE the delta is rooted at the workspace root, so its affected children are
		// the projects touched by this change.
		IResourceDelta rootDelta = event.getDelta();
		checkForConfigFileChanges(rootDelta);
	}

	/**
	 * check for the change in data files
	 * @param rootDelta
	 */
	private void checkForDataFileChange(IResourceDelta rootDelta) {
		final OscilloscopeConfigFileFinder visitor =
				new OscilloscopeConfigFileFinder(oscilloscopeConfigXMLFileService.getFileExtensions());
			try {
			rootDelta.accept(visitor);
			} catch (CoreException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
			final IResourceDelta result = visitor.getResultDelta();
			if (result != null) {
				final IResource res = result.getResource();
				IPath fullPath = res.getProjectRelativePath();
				IPath location = res.getLocation();
				IPath relativeLocation = location.makeRelativeTo(res.getProject().getLocation());
				int Kind = result.getKind();
				switch (Kind) {
				case IResourceDelta.ADDED:
					if (fullPath.equals(relativeLocation)) {
						if (res.getFileExtension()
								.equals(oscilloscopeConfigXMLFileService.getDataFileExtension())) {
								WorkspaceJob job =
										new WorkspaceJob("create Oscilloscope Configuration Link") {
								@Override
								public IStatus runInWorkspace(IProgressMonitor monitor)
										throws CoreException {
								oscilloscopeConfigXMLFileService.createLinkFile(result.getResource());
								return Status.OK_STATUS;
								}
								};
								job.schedule();
						}
					}
					break;
				case IResourceDelta.REMOVED:
					 if ((res.getFileExtension()
								.equals(oscilloscopeConfigXMLFileService.getConfigFileLinkExtension())) ||
								res.getFileExtension()
							.equals(oscilloscopeConfigXMLFileService.getDataFileLinkExtension())) {
								WorkspaceJob job =
										new WorkspaceJob("remove Oscilloscope Configuration file") {
											@Override
											public IStatus runInWorkspace(IProgressMonitor monitor)
													throws CoreException {
															oscilloscopeConfigXMLFileService.deleteLinkedFile(res);
											return Status.OK_STATUS;
											}
								};
											job.schedule();
					 }
					 break;
				case IResourceDelta.CHANGED:
					if (fullPath.equals(relativeLocation)) {
						if (res.getFileExtension()
								.equals(oscilloscopeConfigXMLFileService.getDataFileExtension())) {
							 String fileFullName = res.getName();
							 String extension = oscilloscopeConfigXMLFileService.getDataFileLinkExtension();
							 //remove extension
							 String fileName = fileFullName.substring(0, fileFullName.indexOf(extension) - 1);
							 IFile linkFile =
										oscilloscopeConfigXMLFileService.getConfigDataLinkFile(res.getProject(), fileName);
								if (!linkFile.exists()) {
									WorkspaceJob job =
											new WorkspaceJob("create Oscilloscope Configuration Link") {
												@Override
												public IStatus runInWorkspace(IProgressMonitor monitor)
														throws CoreException {
													oscilloscopeConfigXMLFileService.createLinkFile(result.getResource());
													return Status.OK_STATUS;
												}
									};
									job.schedule();
								}
						}
					}
					break;
				default:
					break;
				}
				}
	}

	/**
	 * check for the change on configuration file(s)
	 * @param rootDelta
	 */
	private void checkForConfigFileChanges(IResourceDelta rootDelta) {

		// Only three fixed levels are looked at: the root's direct children, one folder per
		// project, and that folder's direct children. Files nested deeper inside the folder never
		// cause a reload.
		IResourceDelta[] deltas = rootDelta.getAffectedChildren();

		for (IResourceDelta deltaItem : deltas) {

			IResource mainRes = deltaItem.getResource();

			// Children that are not projects are skipped.
			if (mainRes instanceof IProject) {
				IProject project = (IProject) mainRes;

				IPath folderPath = oscilloscopeConfigXMLFileService.getConfigDataPath(project);
				// findMember resolves the path relative to this project's delta and returns null
				// when nothing under that folder changed, which leaves toUpdate false and posts
				// nothing.
				IResourceDelta configFileFolder = deltaItem.findMember(folderPath);
				// The flag is gathered over all files in the folder, so several changes in one
				// event still post a single reload. For example, one changed and one added
				// configuration file give one post, while a changed file with another extension
				// alone gives none.
				boolean toUpdate= false;
				if (configFileFolder != null) {
					IResourceDelta[] configFiles = configFileFolder.getAffectedChildren();

					for (IResourceDelta configFile : configFiles) {
						IResource res = configFile.getResource();
						// resources without an extension cannot be configuration files
						if (res.getFileExtension() != null && res.getFileExtension()
								.equals(oscilloscopeConfigXMLFileService.getConfigFileExtension())) {
							// Phantom additions or removals have their own kinds and do not set
							// the flag.
							int kind = configFile.getKind();
							if (kind == IResourceDelta.ADDED || kind == IResourceDelta.REMOVED
									|| kind == IResourceDelta.CHANGED)
								toUpdate = true;
						}
					}
					
				}
				
				if(toUpdate)
					postResyncOscilloConfigFileList(project);
			}
		}
	}

	/**
	 * postEvent hands the event over for asynchronous delivery, so this returns without waiting
	 * for the subscribers of the reload topic.
	 */
	private void postResyncOscilloConfigFileList(IProject project) {
		Map<String, Object> eventContent = new HashMap<String, Object> ();
		// Subscribers read the affected project under this key.
		eventContent.put("SELECTED_PROJECT", project);
		eventAdmin.postEvent(
		new Event ("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/RELOAD_RECENT_DATA", eventContent));
	}

	/**
	 * hook for PRE_REFRESH, currently does nothing
	 * @param event
	 */
	private void handleResourcePreRefresh(IResourceChangeEvent event) {
	}

	/**
	 * hook for POST_BUILD, currently does nothing
	 * @param event
	 */
	private void handleResourcePostBuild(IResourceChangeEvent event) {
	}

	/**
	 * hook for PRE_BUILD, currently does nothing
	 * @param event
	 */
	private void handleResourcePreBuild(IResourceChangeEvent event) {
	}

	/**
	 * hook for PRE_CLOSE, currently does nothing
	 * @param event
	 */
	private void handleResourcePreClose(IResourceChangeEvent event) {
	}

	/**
	 * hook for PRE_DELETE, currently does nothing
	 * @param event
	 */
	private void handleResourcePreDelete(IResourceChangeEvent event) {
	}

}
