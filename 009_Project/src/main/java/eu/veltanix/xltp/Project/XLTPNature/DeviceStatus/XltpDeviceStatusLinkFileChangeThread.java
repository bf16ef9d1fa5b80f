package eu.veltanix.xltp.Project.XLTPNature.DeviceStatus;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * <b><i>Thread launched by the project observer as response to the events 
 * triggered on the link file inside the specific project.</i></b>
 * <p>
 * This is the entry point where all project's level operations can take place 
 * and eventually interact with the other elements of the project.
 */
public class XltpDeviceStatusLinkFileChangeThread extends Thread {
	private int kind;
	@Inject private IEclipseContext _context;
	
	/**
	 * <b><i>Constructor of the changes thread object.</i></b>
	 * <p>
	 * @param name 		The thread's name, useful for debugging purposes
	 * @param project 	The reference to the changed resource
	 * @param kind		An integer describing which kind of change affected the resource 
	 * (should be constant value provided by Eclipse DELTA classes)
	 */
	public XltpDeviceStatusLinkFileChangeThread(String name, IProject project, int kind) {
		super(name);
		
		this.kind = kind;
	}
	
	@PreDestroy
	public void dispose() {
		ContextInjectionFactory.uninject(this, _context);
	}

	@Override
	public void run() {
		switch(kind) {
		// the link was changed
		case IResourceDelta.CHANGED:
			// Not implemented
			break;
		// the link was removed
		case IResourceDelta.REMOVED:
			// Not implemented
			break;
		default:
			break;
		}
	}

}
