/*
 * Looks up four OSGi services when the listener is built and keeps them in fields. After the
 * workbench has shut down, it tells the device status service to stop and detaches the file change
 * listeners of the three file services. Closing is never vetoed.
 */
package eu.veltanix.xltp.ui;

import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;
import eu.veltanix.xltp.Project.IAlarmHistoryFilesService;
import eu.veltanix.xltp.Project.IDeviceStatusFilesService;
import eu.veltanix.xltp.Project.IParamTableFilesService;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Listener of the IDE operations. This is used for the shutdown operations on the service for the close of the application IDE
 * 
 *
 */
public class XltpWorkbenchListener implements IWorkbenchListener {

	private IDeviceStatusService deviceStatusService;
	private IDeviceStatusFilesService deviceStatusFilesService;
	private IParamTableFilesService paramTableFilesService;
	private IAlarmHistoryFilesService alarmHistoryFilesService;
	
	/**
	 * Each service is resolved once from the bundle's context, so the bundle must be started and
	 * the services registered before construction; a service registered later is not picked up.
	 */
	public XltpWorkbenchListener() {
		BundleContext bundleContext = Activator.getContext();

		ServiceReference<IDeviceStatusService> deviceStatusServiceRef = bundleContext.getServiceReference(IDeviceStatusService.class);
		deviceStatusService = bundleContext.getService(deviceStatusServiceRef);		

		ServiceReference<IDeviceStatusFilesService> deviceStatusFilesServiceRef = bundleContext.getServiceReference(IDeviceStatusFilesService.class);
		deviceStatusFilesService = bundleContext.getService(deviceStatusFilesServiceRef);		

		ServiceReference<IParamTableFilesService> paramTableFilesServiceRef = bundleContext.getServiceReference(IParamTableFilesService.class);
		paramTableFilesService = bundleContext.getService(paramTableFilesServiceRef);		
	
		ServiceReference<IAlarmHistoryFilesService> alarmHistoryFilesServiceRef = bundleContext.getServiceReference(IAlarmHistoryFilesService.class);
		alarmHistoryFilesService = bundleContext.getService(alarmHistoryFilesServiceRef);			
	}
	
	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		// Returning true lets shutdown proceed whether or not it is forced.
		return true;
	}

	@Override
	public void postShutdown(IWorkbench workbench) {
		// The device status service is signalled first, then the listeners are removed in order;
		// an exception here skips every later call.
		deviceStatusService.shutDownRequested();
		
		deviceStatusFilesService.removeFileChangesListener();
		
		paramTableFilesService.removeFileChangesListener();
		
		alarmHistoryFilesService.removeFileChangesListener();
	}

	
}
