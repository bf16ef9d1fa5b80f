/*
 * Generates a project's C initialization source from an XML input through the XML manager service,
 * and stores, reads or deletes it at one fixed project path. The base class supplies stream
 * access, and the project management service does file creation and removal.
 */
package eu.veltanix.xltp.Project.XLTPNature;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.Project.IXltpCInitializationFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpCInitializationProjectFile extends XltpProjectFileHandling implements IXltpCInitializationFile {

	/*
	 * Project Management plugin services
	 */
	private IXltpXMLManager xltpXMLService;
	private IXltpProjectManagement projectManagementService;

	@Reference
	public void setXMLManager(IXltpXMLManager service) {
		xltpXMLService = service;
	}

	public void unsetXMLManager(IXltpXMLManager service) {
		if (xltpXMLService == service)
			xltpXMLService = null;
	}

	@Reference
	public synchronized void setProjectManagementService(IXltpProjectManagement service) {
		projectManagementService = service;
	}

	public synchronized void unsetProjectManagementService(IXltpProjectManagement service) {
		if (projectManagementService == service)
			projectManagementService = null;
	}
	
	/*
	 * Files path (in the project)
	 */

	private final String paramtableCInitFileName = "init_settings.c";
	/**
	 * Base-class fields are initialized before this one, so the path resolves to
	 * Development/src/init_settings.c.
	 */
	private final String cSettingsTargetFileName = devPrjSrcTarget + paramtableCInitFileName;

	/**
	 * Returns the file's content held in memory, or null when the file does not exist or cannot be
	 * read.
	 */
	public InputStream getReadAccess(IProject project) throws CoreException {
		return getReadAccess(project,cSettingsTargetFileName);
	}

	public void writeData(IProject project, InputStream data) throws CoreException {
		// Creates the file
		projectManagementService.createFileInProject(project, data,cSettingsTargetFileName);
	}

	@Override
	public void generateInitializationFile(IProject project, InputStream source) {
		try {
			// A CoreException from conversion or writing is logged to the workspace log and the
			// global logger and not rethrown, so callers get no sign of failure.
			InputStream tmpInput = xltpXMLService.generateInitializationFile(source);
			writeData(project, tmpInput);

		} catch (CoreException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public void deleteFile(IProject project) {
		// Builds the handle from the same fixed path used for writing, so only the generated file
		// is removed.
		IFile file = project.getFile(cSettingsTargetFileName);
		projectManagementService.deleteProjectResource(file);
	}

}
