/*
 * Supplies a project source selection box with its parent composite and receives the chosen
 * ESysManProjectCreationMethod.
 */
package eu.veltanix.xltp.ui.common;

import eu.veltanix.xltp.ui.wizards.newproject.ESysManProjectCreationMethod;

import org.eclipse.swt.widgets.Composite;

public interface IProjectSourceSelectionBoxInitializer {
	
	public Composite getParent();
	public void setCreationMethod(ESysManProjectCreationMethod creationMethod);

}
