/*
 * Keeps one info-status controller per project, shared by the objects that request it and counted
 * per requester. getControllerForProject creates a controller on first request, injects it from
 * the OSGi service context and records each requester. releaseControllerForProject removes one
 * requester and, once none remain, drops and uninjects the controller. activate must run first
 * because it builds the maps and the context, and deactivate uninjects every controller still
 * registered. All public methods synchronize on the instance.
 */
package eu.veltanix.xltp.RemoteDevice.provider.InfoStatus;

import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class RemoteDeviceInfoStatusManager implements IRemoteDeviceInfoStatusManager {
	private Map<IProject,IRemoteDeviceInfoStatusController> controllersMap;
	/**
	 * A requester added twice appears twice here, so it needs two releases before the controller
	 * can go away.
	 */
	private Map<IRemoteDeviceInfoStatusController,List<Object>> clientsMap;
	private IEclipseContext context;
	
	@Activate
	public synchronized void activate(BundleContext context) {
		this.context = EclipseContextFactory.getServiceContext(context);
		controllersMap = new HashMap <>();
		clientsMap = new HashMap <>();
	}

	@Deactivate
	public synchronized void deactivate() {

        // Copies the keys because the loop removes entries from controllersMap, which would
        // otherwise break iteration over its live key view.
        Set<IProject> registeredProjects = new HashSet<>(controllersMap.keySet());

        for (IProject project: registeredProjects) {
        	IRemoteDeviceInfoStatusController controller = controllersMap.get(project);
	        clientsMap.remove(controller);    
			ContextInjectionFactory.uninject(controller, context);
			controllersMap.remove(project);
        } 

		clientsMap.clear();
		clientsMap = null;
		controllersMap.clear();
		controllersMap = null;
		context = null;
	}
		
    @Override
    public synchronized IRemoteDeviceInfoStatusController getControllerForProject(IProject project, Object requester) {
 		IRemoteDeviceInfoStatusController result = null;
		if(!controllersMap.containsKey(project)) {
			result = new RemoteDeviceInfoStatusController(project);
			controllersMap.put(project, result);
			List<Object> requesters = new ArrayList<Object>();
			requesters.add(requester);
			
			clientsMap.put(result, requesters);
			// Injection happens only on the first request; later requesters receive this same
			// injected instance.
			ContextInjectionFactory.inject(result, this.context);
		}
		else {
			result = controllersMap.get(project);
			// Relies on both maps staying in step: every controller in controllersMap has a
			// requester list here.
			List<Object> requesters = clientsMap.get(result);
			requesters.add(requester);			
		}
		return result;
    }

    @Override
    public synchronized void releaseControllerForProject(IProject project, Object requester) {
    	IRemoteDeviceInfoStatusController controller = controllersMap.get(project);
    	
    	// A release for a project with no controller is ignored.
    	if (controller != null) {
        	removeRequester(project, requester, controller);
    	}    	
    }

	private void removeRequester(IProject project, Object requester, IRemoteDeviceInfoStatusController controller) {
		List<Object> requesters = clientsMap.get(controller);
		// Removes one occurrence. With requesters [A, B], releasing A leaves [B] and keeps the
		// controller; releasing B then empties the list, so the controller is removed and
		// uninjected.
		requesters.remove(requester);
		
		if (requesters.size() == 0) {
			clientsMap.remove(controller, requesters);
			controllersMap.remove(project, controller);
			ContextInjectionFactory.uninject(controller, this.context);
		}
	}
}
