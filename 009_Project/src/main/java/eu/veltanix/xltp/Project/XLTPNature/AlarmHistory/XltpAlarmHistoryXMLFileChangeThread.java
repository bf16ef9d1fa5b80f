package eu.veltanix.xltp.Project.XLTPNature.AlarmHistory;

import eu.veltanix.xltp.Project.provider.Activator;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * <b><i>Thread launched by the project observer as response to the events 
 * triggered on the alarmHistory XML file inside the specific project.</i></b>
 * <p>
 * This is the entry point where all project's level operations can take place 
 * and eventually interact with the other elements of the project.
 */
public class XltpAlarmHistoryXMLFileChangeThread extends Thread {
	private IProject project;
	private int kind;
	private IXltpAlarmHistoryXMLFile alarmHistoryXMLFileService;
	@Inject private IEclipseContext _context;
	
	/**
	 * <b><i>Constructor of the changes thread object.</i></b>
	 * <p>
	 * @param name 		The thread's name, useful for debugging purposes
	 * @param project 	The reference to the changed resource
	 * @param kind		An integer describing which kind of change affected the resource 
	 * (should be constant value provided by Eclipse DELTA classes)
	 */
	public XltpAlarmHistoryXMLFileChangeThread(String name, IProject project, int kind) {
		super(name);
		
		this.project = project;
		this.kind = kind;
		BundleContext bundleContext = Activator.getContext();
		ServiceReference<IXltpAlarmHistoryXMLFile> alarmHistoryXMLFileServiceRef = bundleContext.getServiceReference(IXltpAlarmHistoryXMLFile.class);
		this.alarmHistoryXMLFileService = bundleContext.getService(alarmHistoryXMLFileServiceRef);
	}
	
	@PreDestroy
	public void dispose() {
		ContextInjectionFactory.uninject(this, _context);
	}

	@Override
	public void run() {
		switch(kind) {
		// the alarm history file was added or changed: (re)create the link
		case IResourceDelta.ADDED:
		case IResourceDelta.CHANGED:
			this.alarmHistoryXMLFileService.createAlarmHistoryLink(project);
			break;
		// the alarm history file was removed: remove the link
		case IResourceDelta.REMOVED:
			this.alarmHistoryXMLFileService.removeAlarmHistoryLink(project);
			break;
		default:
			break;
		}
	}

}
