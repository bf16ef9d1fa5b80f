/*
 * A named thread holds a project and a resource-delta kind given to its constructor; run switches
 * on the kind only while the project is open, and dispose removes this object's injections from
 * its Eclipse context.
 */
package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class XltpParamTableLinkFileChangeThread extends Thread {

	private IProject project;
	/**
	 * Matched against the IResourceDelta ADDED, REMOVED and CHANGED constants; any other value
	 * matches no case.
	 */
	private int kind;

	@Inject
	private IEclipseContext _context;

	public XltpParamTableLinkFileChangeThread(String name, IProject project, int kind) {
		super(name);
		this.project = project;
		this.kind = kind;
	}

	@PreDestroy
	public void dispose() {
		ContextInjectionFactory.uninject(this, _context);
	}

	// No action is taken yet for any kind of link file change
	@Override
	public void run() {
		if (project.isOpen()) {
			switch (kind) {
				case IResourceDelta.ADDED:
					break;
				case IResourceDelta.REMOVED:
					break;
				case IResourceDelta.CHANGED:
			}
		}
	}
}
