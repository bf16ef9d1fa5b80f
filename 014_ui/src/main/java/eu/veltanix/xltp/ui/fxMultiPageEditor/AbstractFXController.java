/*
 * Base class for tab controllers. It stores the workspace project and whether the controller's tab
 * is selected; both are set from outside.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor;

import org.eclipse.core.resources.IProject;

public abstract class AbstractFXController {

	protected IProject project;
	protected boolean isTabSelected;

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setTabSelection(boolean isTabSelected) {
		this.isTabSelected = isTabSelected;
	}

}
