/*
 * Runs one reaction to a resource delta on a project's appParam.xml in its own thread. For ADDED
 * or CHANGED, it parses the file, pushes the project identity into the project preferences, and
 * then creates the workspace link; for REMOVED, it deletes the link. The services are
 * field-injected from an Eclipse context, so the thread must be injected before start().
 */
package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Handles an added, changed or removed parameter XML file appParam.xml of a project:
 * updates the project preferences and the link, or removes the link.
 */
public class XltpParamTableXMLFileChangeThread extends Thread {

	private IProject project;
	/**
	 * Holds an IResourceDelta kind constant; any value other than ADDED, CHANGED or REMOVED does
	 * nothing.
	 */
	private int kind;
	
	@Inject
	private IXltpProjectPreferences projectPreferencesService;
	@Inject
	private IXltpParamTableXMLFile paramTableFileService;
	@Inject
	private IXltpXMLManager xmlService;
	@Inject
	private IEclipseContext _context;
	
	/**
	 * Only stores the project and the kind; the service fields stay null until context injection.
	 */
	public XltpParamTableXMLFileChangeThread(String name, IProject project, int kind) {
		super(name);

		this.project = project;
		this.kind = kind;
	}

	/**
	 * Called when the context is disposed; it uninjects this object from that context.
	 */
	@PreDestroy
	public void dispose() {
		ContextInjectionFactory.uninject(this, _context);
	}

	@Override
	public void run() {
		
		try {
			switch (kind) {
				case IResourceDelta.ADDED:
				case IResourceDelta.CHANGED:
					InputStream paramFile = paramTableFileService.getReadAccess(this.project);
					IXmlRootNode rootData;
					
					rootData = xmlService.unmarshallParamTableStream(paramFile);

					// The stream is closed before the preferences update, which needs only the
					// parsed root.
					paramFile.close();
					this.projectPreferencesService.updatePreferences( this.project, rootData.getProjectIdentity() );
					
					// The link is created after the preferences update.
					this.paramTableFileService.createParamTableLink(this.project);
				break;
				case IResourceDelta.REMOVED:
					// Remove appParam.xml link
					this.paramTableFileService.removeParamTableLink(this.project);
				break;
				default:
					// Do nothing
					break;
			}
	
		} catch (IOException | CoreException e) {
			
			// An IOException or CoreException ends the thread without logging or retry.
			return;
			
		}
	
	}

}
