/*
 * Background thread started by AlarmHistoryFilesListener for a change to a project's HTML alarm
 * history link file. When the delta kind was REMOVED and the project is still open, it asks the
 * IXltpAlarmHistoryXMLFile service to create the link again. Any other kind does nothing.
 */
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

public class XltpAlarmHistoryLinkFileChangeThread extends Thread {
  
  private IProject project;
  private int kind;
  private IXltpAlarmHistoryXMLFile alarmHistoryXMLFileService;
  
  /**
   * Set by ContextInjectionFactory.inject after construction and used only to uninject this object
   * again.
   */
  @Inject
  private IEclipseContext _context;
  
  public XltpAlarmHistoryLinkFileChangeThread(String name, IProject project, int kind) {
	  super(name);
	  this.project = project;
	  this.kind = kind;
	  BundleContext bundleContext = Activator.getContext();
	  ServiceReference<IXltpAlarmHistoryXMLFile> alarmHistoryXMLFileServiceRef = bundleContext.getServiceReference(IXltpAlarmHistoryXMLFile.class);
      alarmHistoryXMLFileService = bundleContext.getService(alarmHistoryXMLFileServiceRef);
	  
  }
  
  @PreDestroy
  public void dispose() {
	  ContextInjectionFactory.uninject(this, _context);
  }
  
  @Override
  public void run() {
	  switch (kind) {
		case IResourceDelta.REMOVED:
			// A closed project gets no new link.
			if(project.isOpen())
				alarmHistoryXMLFileService.createAlarmHistoryLink(project);
			break;
		default:
			break;
	  }
  }

}
