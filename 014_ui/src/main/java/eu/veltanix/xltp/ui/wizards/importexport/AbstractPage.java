package eu.veltanix.xltp.ui.wizards.importexport;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the import/export parameter table wizard pages.
 */
public abstract class AbstractPage extends WizardPage {

	/**
	 * pageName is passed on unchanged as the page's name within its wizard.
	 */
	protected AbstractPage(String pageName) {
		super(pageName);
	}

	/** The message shown when the selected project does not fit the wizard. */
	protected abstract String getAlertMessage();

}
