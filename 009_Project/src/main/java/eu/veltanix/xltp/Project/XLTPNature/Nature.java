/*
 * Marks a project with the XLTP nature. The platform hands over the project through setProject,
 * and configure then fetches the IXltpProjectPreferences service from the bundle context to assign
 * that project a UUID.
 */
package eu.veltanix.xltp.Project.XLTPNature;

import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.provider.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * XLTP Project nature implementation.
 */
public class Nature implements IProjectNature {

	/*
	 * Project associated to this nature.
	 */
	private IProject currentProject;

	/*
	 * (non-javadoc)
	 * 
	 * @see org.eclipse.core.resources.IProjectNature#setProject(IProject)
	 */
	@Override
	public void setProject(IProject project) {
		currentProject = project;
	}

	/*
	 * (non-javadoc)
	 * 
	 * @see org.eclipse.core.resources.IProjectNature#getProject()
	 */
	@Override
	public IProject getProject() {
		return currentProject;
	}

	/**
	 * Returns the nature id.
	 * 
	 * @return the nature ID
	 */
	public static String getNatureId() {
		// Static, so callers can check or add the nature without an instance.
		return "eu.veltanix.xltp.Project.provider.XltpNature";

	}

	@Override
	public void configure() {
		BundleContext context = Activator.getContext();
		ServiceReference<IXltpProjectPreferences> service = context
				.getServiceReference(IXltpProjectPreferences.class);
		IXltpProjectPreferences preferences = context.getService(service);
		// Relies on setProject having run before configure, since getProject supplies the project
		// passed here.
		preferences.setProjectUUID(this.getProject());
	}

	/**
	 * Nothing is reversed here, so whatever configure stored stays in place after the nature is
	 * removed.
	 */
	@Override
	public void deconfigure() {
	}
}
