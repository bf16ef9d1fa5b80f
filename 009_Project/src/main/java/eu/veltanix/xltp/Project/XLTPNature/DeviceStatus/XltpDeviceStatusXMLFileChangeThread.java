/*
 * Runs one resource change for a project on its own thread, adding or removing the device status
 * link. The device status service is looked up from the bundle context in the constructor. When
 * the object is created through e4 injection, postConstruct starts the thread after injection
 * completes. run maps ADDED and CHANGED to creating the link and REMOVED to removing it, and does
 * nothing for any other kind.
 */
package eu.veltanix.xltp.Project.XLTPNature.DeviceStatus;

import eu.veltanix.xltp.Project.provider.Activator;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class XltpDeviceStatusXMLFileChangeThread extends Thread {
	private IProject project;
	/**
	 * One of the IResourceDelta kind constants, which picks the action in run.
	 */
	private int kind;
	private IXltpDeviceStatusXMLFile deviceEventsXMLFileService;
	@Inject private IEclipseContext _context;

	public XltpDeviceStatusXMLFileChangeThread(String name, IProject project, int kind){
		super(name);
		this.project = project;
		this.kind = kind;
		BundleContext bundleContext = Activator.getContext();
		// The service is resolved once, so run uses whatever instance was registered when the
		// thread was built.
		ServiceReference<IXltpDeviceStatusXMLFile> deviceEventsXMLFileServiceRef = bundleContext.getServiceReference(IXltpDeviceStatusXMLFile.class);
		this.deviceEventsXMLFileService = bundleContext.getService(deviceEventsXMLFileServiceRef);
	}
	
	@PostConstruct
	public void postConstruct(){
		this.start();
	}
	
	@PreDestroy
	public void dispose(){
		ContextInjectionFactory.uninject(this, _context);
	}
	
	@Override
	public void run(){
		switch (kind){
			case IResourceDelta.ADDED:
				deviceEventsXMLFileService.createDeviceEventsLink(project);
				break;
			case IResourceDelta.REMOVED:
				// Removal is attempted only while the project is open, because a closed project's
				// resources cannot be modified.
				if (this.project.isOpen()){
					deviceEventsXMLFileService.removeDeviceEventsLink(project);
				}
				break;
			// A change is treated like an addition, and createDeviceEventsLink itself checks that
			// the target file exists.
			case IResourceDelta.CHANGED:
				deviceEventsXMLFileService.createDeviceEventsLink(project);
				break;
			default:
		}
	}
}
