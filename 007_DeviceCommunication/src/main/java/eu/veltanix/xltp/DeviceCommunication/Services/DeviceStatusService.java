/*
 * Keeps one device status state machine per project, and all of them share a single protocol
 * status wrapper. Activation builds the map, the wrapper and an Eclipse context from the bundle
 * context. registerNewDeviceFSM creates a machine, stores it, and injects its dependencies from
 * that context. Machines are stopped by queuing a STOP event into them rather than by calling them
 * directly. Shutdown stops every machine, drops the map and blocks further registration.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;
import eu.veltanix.xltp.DeviceCommunication.provider.Activator;
import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolStatusWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.event.Event;

@Component
public class DeviceStatusService implements IDeviceStatusService {

	/**
	 * Set by shutDownRequested; once it is true, registerNewDeviceFSM adds nothing, and activation
	 * resets it to false.
	 */
	private boolean shuttingDown;
	private ProtocolStatusWrapper remoteDeviceConnector;
	private Map<IProject,DeviceStatusFSM> project2FsmMap;
	private IEclipseContext context;
	
    /**
     * OSGi life cycle
     */

    @Activate
    public synchronized void initializeService() {
    	
    	this.shuttingDown =false;
    	this.remoteDeviceConnector = new ProtocolStatusWrapper();
    	this.context = EclipseContextFactory.getServiceContext(Activator.getContext());
    	this.project2FsmMap = new HashMap<IProject,DeviceStatusFSM>();
    }
    
    @Deactivate
    public synchronized void finalizeService() {
    	
		Logger.getGlobal().warning("Finalize ProtocolStatus");
    	
    	this.terminateAllFSMs();
    }
    

    /**
     * Public services
     **/
        
	public synchronized void registerNewDeviceFSM(IProject project) {

		// A project already in the map keeps its existing machine, so a second registration for
		// the same project does nothing.
		if (this.shuttingDown == false && !this.project2FsmMap.containsKey(project)) {
			DeviceStatusFSM newFSM = new DeviceStatusFSM(project, this.remoteDeviceConnector);
			this.project2FsmMap.put(project, newFSM);
			
			// Injection happens after the machine is in the map and uses the service context built
			// at activation.
			ContextInjectionFactory.inject(newFSM, this.context);
		}
	}
	
	public void shutDownRequested() {
		
		this.shuttingDown = true;
		this.terminateAllFSMs();
	}

	private void terminateAllFSMs() {
		
		try {
			if (this.project2FsmMap != null) {
				// Keys are copied into an array first because removeFSM deletes entries from the
				// map while this loop runs; iterating the live key set would fail on that change.
				for(IProject key : this.project2FsmMap.keySet().toArray(new IProject[this.project2FsmMap.keySet().size()])) {
						this.removeFSM(key);
				}
				// After the map is nulled, isRemoteDeviceConnected answers false for every
				// project.
				this.project2FsmMap = null;
			}
			this.remoteDeviceConnector = null;
		} catch (Throwable e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
		    Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}	
	}

	public synchronized void removeFSM(IProject closingProject) {
		
		if (this.project2FsmMap.containsKey(closingProject)) {
			// The stop request is queued into the machine before the map forgets it; the machine
			// itself processes the stop.
			this.terminateFSM(closingProject, this.project2FsmMap.get(closingProject));
			this.project2FsmMap.remove(closingProject);
		}
	}

	private void terminateFSM(IProject project, DeviceStatusFSM deviceStatusFSM) {
		
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("SELECTED_PROJECT", project);
		// The stop is sent as an ordinary event carrying the project under SELECTED_PROJECT,
		// through the same addDataToProcess input the machine uses for its data.
		Event terminationEvent = new Event("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP", eventContent);
		deviceStatusFSM.addDataToProcess(terminationEvent);
	}

	public boolean isRemoteDeviceConnected(IProject project) {
		
		boolean result = false;
		if (this.project2FsmMap !=null && this.project2FsmMap.containsKey(project)) {
			// A project with no registered machine reports false.
			result = this.project2FsmMap.get(project).isDeviceConnected();
		}
		return result;
	}

}
