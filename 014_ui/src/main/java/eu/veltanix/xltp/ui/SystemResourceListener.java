/*
 * Keeps device status state in step with workspace projects. Projects being opened, found open at
 * startup, or whose HWID or UUID preference changes get a device FSM registered. Closing removes
 * it, and pending deletion sends a close-GUI event. Registration and removal run as short-priority
 * workspace jobs. The FSM calls are synchronized on the IProject object, so work for one project
 * does not interleave. All services are fetched from the Activator context in the constructor.
 */
package eu.veltanix.xltp.ui;

import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.ui.Services.IGUIMessage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class SystemResourceListener implements IResourceChangeListener {

	private EventAdmin broker;

	/**
	 * A single listener instance is shared by all projects; it recovers the affected project from
	 * the event's preference node path.
	 */
	private IEclipsePreferences.IPreferenceChangeListener preferenceListener;
	private IXltpProjectPreferences projectPreferences;
	
	private IGUIMessage guiMessageService;
	
	private IDeviceStatusService deviceStatusService;
	
	public SystemResourceListener() {
		ServiceReference<EventAdmin> eventRef = Activator.getContext().getServiceReference(EventAdmin.class);
		broker = Activator.getContext().getService(eventRef);

		ServiceReference<IXltpProjectPreferences> ref = Activator.getContext().getServiceReference(IXltpProjectPreferences.class);
		projectPreferences = Activator.getContext().getService(ref);

		ServiceReference<IGUIMessage> guiMessageServiceRef = Activator.getContext().getServiceReference(IGUIMessage.class);
		guiMessageService = Activator.getContext().getService(guiMessageServiceRef);
		
		ServiceReference<IDeviceStatusService> deviceStatusServiceRef = Activator.getContext().getServiceReference(IDeviceStatusService.class);
		deviceStatusService = Activator.getContext().getService(deviceStatusServiceRef);
	
		// The listener is created once here and attached to each project every time that project
		// is registered.
		createPreferenceListener();
	}

	/**
	 * Returns at once; the work runs in a job. When another project uses the same remote ID, the
	 * user picks which one stays. OK closes the other project, whose PRE_CLOSE event unregisters
	 * it, and registers this one. Cancel closes this project instead.
	 */
	public void registerDevice(IProject project) {
		WorkspaceJob job = new WorkspaceJob("register new device") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				IProject conflictingRemoteIdProject = projectPreferences.isRemoteIdInConflict(project);
				boolean openProject = true;
				if (conflictingRemoteIdProject != null) {
					String message = "You are trying to open project " + project.getName() 
						+ " that have the same remote ID set up of project " + conflictingRemoteIdProject.getName()
						+ ".\nPress OK to close project " + conflictingRemoteIdProject.getName() 
						+ " and open project " + project.getName()
						+ ".\nPress Cancel to close project " + project.getName() 
						+ " and keep open project " + conflictingRemoteIdProject.getName() + ".";
					// Blocks the job thread until the user answers; true means OK was pressed.
					openProject = guiMessageService.createSyncConfirmBox(message);
				}
				if (openProject) {
					//close the conflicting project and register the new one
					if (conflictingRemoteIdProject != null) {
						conflictingRemoteIdProject.close(monitor);
					}
					// The same lock is taken by unregisterDevice and the preference listener, so
					// registration and removal of one project's FSM run one at a time.
					synchronized (project) {
						addPreferenceChangeListener(project);
						initializeDeviceStatusFSM(project);
					}
				}
				else {
					project.close(monitor);
				}
				
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	private void initializeDeviceStatusFSM(IProject project) {
		deviceStatusService.registerNewDeviceFSM(project);
	}

	private void sendCloseGUICommand(IProject project) {
		Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", project);
		// EventAdmin.sendEvent delivers synchronously; handlers of this topic find the project
		// under the key SELECTED_PROJECT.
		broker.sendEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC/REQ/CLOSEGUI", eventContent));		
	}	

	private void unregisterDevice(IProject project) {
		WorkspaceJob job = new WorkspaceJob("unregister new device") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				synchronized (project) {
					deviceStatusService.removeFSM(project);
				}
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		int eventType = event.getType();
		switch (eventType) {
			case IResourceChangeEvent.POST_CHANGE: {
				projectChangeDeviceRegistration(event);
				break;
			}
			case IResourceChangeEvent.PRE_CLOSE: {
				// For PRE_CLOSE the event resource is the project about to close.
				unregisterDevice((IProject) event.getResource());
				break;
			}
			case IResourceChangeEvent.PRE_DELETE: {
				IProject project = (IProject) event.getResource();
				// Pending deletion only requests the GUI to close; FSM removal is left to other
				// events.
				sendCloseGUICommand(project);
				break;
			}
			case IResourceChangeEvent.POST_BUILD: {
				ideStartupRemoteDeviceRegistration(event);
				break;
			}
			default:
				break;
		}
	}

	private void ideStartupRemoteDeviceRegistration(IResourceChangeEvent event) {
		if (event.getSource() instanceof IWorkspace) {
			IWorkspace wks = (IWorkspace) event.getSource();
			registerProjectsInWorkspace(wks);
		}
	}
	
	public void registerProjectsInWorkspace(IWorkspace workspace) {
		if (workspace != null) {
			// INCLUDE_HIDDEN makes hidden projects part of the scan as well.
			IProject[] projects = workspace.getRoot().getProjects(IContainer.INCLUDE_HIDDEN);
			for (IProject item : projects) {
				// Missing or closed projects are skipped, since only open projects get a device.
				if (item.exists() && item.isOpen()) {
					registerDevice(item);
				}
			}
		}
	}

	private void projectChangeDeviceRegistration(IResourceChangeEvent event) {
		IResourceDelta mainDelta = event.getDelta();
		// Children of the root delta are projects, so only project-level changes are inspected.
		IResourceDelta[] deltas = mainDelta.getAffectedChildren();
		for (IResourceDelta delta : deltas) {

		IResource res = delta.getResource();

		if (res instanceof IProject) {
			IProject project = (IProject) res;
			
			// The OPEN flag marks both opening and closing, and isOpen() keeps only openings. A
			// project that was just closed has the flag but isOpen() is false, so it is skipped
			// here; closing is handled by PRE_CLOSE.
			if ((delta.getFlags() & IResourceDelta.OPEN) != 0 && project.isOpen()) {
				registerDevice(project);
			}			
		}
		}
	}

	private void addPreferenceChangeListener(IProject project) {
		projectPreferences.addPropertyChangeListener(project, preferenceListener);
	}

	private void createPreferenceListener() {
		preferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {

			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				IEclipsePreferences res = (IEclipsePreferences) event.getSource();

				// Project-scope node paths start with /project. For example /project/Demo/node
				// becomes /Demo/node, whose file handle belongs to project Demo.
				IPath projectFilePath = new Path(res.absolutePath().replaceFirst("/project", "")); // res.absolutePath
																									// contains entries
																									// full path
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(projectFilePath);
				IProject project = file.getProject();
				String oldValue = (String) event.getOldValue();
				String newValue = (String) event.getNewValue();

				if (event.getKey().equals("HWID")) {
					// A real HWID change drops the old FSM first. For example, A to B removes it
					// and then registers again. Going from null to A only registers, and A to null
					// only removes.
					if (oldValue != null && !oldValue.equals(newValue)) {
						synchronized (project) {
							deviceStatusService.removeFSM(project);
						}
					}

					if (newValue != null) {
						registerDevice(project);
					}
				} else if (event.getKey().equals("UUID")) {
					if (newValue != null) {
						registerDevice(project);
					}
				}
			}
		};
	}
}
