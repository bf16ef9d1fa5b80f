/*
 * Import variant of the first page: the page becomes complete only when the typed path names
 * something that exists. It adds no widgets of its own, so it sizes the page straight after the
 * shared controls are built.
 */
package eu.veltanix.xltp.ui.wizards.importexport;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ImportFromParameterTablePageOne extends AbstractParameterTablePageOne {
			
	protected ImportFromParameterTablePageOne(String pageName) {
		super(pageName);
		setTitle("Import Parameter Table To Project");
		setDescription("Select Source Parameter Table file");
	}

	@Override
	public String getHeadLabel() {
		return "Target Project";
	}

	@Override
	protected String getAlertMessage() {
		return "Selected project invalid for Import operation.";
	}
	
	@Override
	protected String getSelectionLabel() {
		return "From File: ";
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	@Override
	public void createControl(Composite parent) {		
		super.createControl(parent);
		completeControlCreation(parent);
	}
	
	@Override
	protected void initializeLocationPathChangeListener() {
		this.locationPathChange = e -> {
			setPageComplete(false);
			Object source = e.getSource();
			if (source instanceof Text) {
				Text tmp = (Text) source;
				String valueToCheck = tmp.getText();
				// A relative path is resolved against the working directory of the running
				// process, not the workspace.
				File sourceFile = new File(valueToCheck);

				canFinishWizard = sourceFile.exists();
				setPageComplete(canFinishWizard);
			}
		};
	}

}
