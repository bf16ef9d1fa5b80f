/*
 * Supplies a project selection box with its parent composite and heading label, and receives the
 * chosen project.
 */
package eu.veltanix.xltp.ui.common;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

public interface IProjectSelectionBoxInitializer {

	public Composite getParentComposite();
	public String getHeadLabel();
	public void changeSelectedProject(IProject selectedProject);

}
