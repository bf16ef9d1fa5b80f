/*
 * Export variant of the first page, where the path names a file to write. The page is complete
 * only when the text has a folder part that is an existing directory and a non-empty name after
 * the last separator. It adds an overwrite checkbox below the path row before the shared sizing
 * step, and keeps the checkbox state in a flag that the wizard reads through doAskBeforeOverwrite.
 */
package eu.veltanix.xltp.ui.wizards.importexport;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ExportToParameterTablePageOne extends AbstractParameterTablePageOne {
	
	private Button askBeforeOverwrite;
	/**
	 * True means ask before overwriting; it starts true, matching the unchecked box.
	 */
	private boolean askBeforeOverWriteSelection;
	
	protected boolean doAskBeforeOverwrite() {
		return askBeforeOverWriteSelection;
	}

	private SelectionListener overwriteSelection = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			Object selected = e.getSource();
			if (selected.equals(askBeforeOverwrite)) {
				// The box reads "overwrite without warning", so checking it turns asking off:
				// checked gives false, unchecked gives true.
				askBeforeOverWriteSelection = ! askBeforeOverwrite.getSelection();
			} 
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		
	};
	
	protected ExportToParameterTablePageOne(String pageName) {
		super(pageName);
		setTitle("Export Parameter Table To File");
		setDescription("Select Target Parameter Table file");
		askBeforeOverWriteSelection = true;
	}

	@Override
	public String getHeadLabel() {
		return "Target File";
	}

	@Override
	protected String getAlertMessage() {
		return "Selected project invalid for Import operation.";
	}
	
	@Override
	protected String getSelectionLabel() {
		return "To File: ";
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	@Override
	public void dispose() {
		if ( askBeforeOverwrite != null )
			askBeforeOverwrite.removeSelectionListener(overwriteSelection);
	}
	
	@Override
	public void createControl(Composite parent) {		
		super.createControl(parent);
		// Created after super.createControl so it sits below the path row in tailComposite, and
		// before completeControlCreation so the measured size includes it.
		askBeforeOverwrite = new Button(tailComposite, SWT.CHECK);
		askBeforeOverwrite.setText("Overwrite existing file without warning");		
		askBeforeOverwrite.addSelectionListener(overwriteSelection);
		askBeforeOverwrite.setVisible(this instanceof ExportToParameterTablePageOne);	
		GridData askLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		askLayoutData.horizontalSpan = 1;
		askLayoutData.horizontalAlignment = SWT.LEFT;
		askLayoutData.verticalSpan = 2;
		askBeforeOverwrite.setLayoutData(askLayoutData );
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

				// Splits on the platform separator: with "/" the text "/tmp/out.x" gives folder
				// "/tmp" and name "out.x", which is complete if /tmp is a directory, while "/tmp/"
				// gives an empty name and stays incomplete.
				int lastIndex = valueToCheck.lastIndexOf(File.separator);
				if (lastIndex >= 0) {
					String folderPath = valueToCheck.substring(0, lastIndex);
					File targetPath = new File(folderPath);
					String fileName = valueToCheck.substring(lastIndex + 1);
					canFinishWizard = targetPath.exists() && targetPath.isDirectory() && fileName.length() > 0;
				} else {
					// no folder part typed yet
					canFinishWizard = false;
				}
				setPageComplete(canFinishWizard);
			}
		};
	}

}
