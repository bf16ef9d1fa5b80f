/*
 * Shows a single bold message telling the user that an XLTP project must be selected. The page is
 * marked complete from the start and has no previous page.
 */
package eu.veltanix.xltp.ui.wizards.importexport;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WizardPageErrorProjectSelection extends WizardPage {

	protected WizardPageErrorProjectSelection(String pageName) {
		super(pageName);
		setTitle("Wizard Error");
		setDescription("Impossible to complete this wizard");
		setPageComplete(true);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new RowLayout());
		Label label = new Label(composite, SWT.NONE);
		// Derives a bold 10-point font from the label's current font; the descriptor only
		// describes the font, and createFont makes the actual resource on the label's display.
		FontDescriptor boldDescriptor = FontDescriptor.createFrom(label.getFont()).setStyle(SWT.BOLD).setHeight(10);
		Font boldFont = boldDescriptor.createFont(label.getDisplay());
		label.setFont(boldFont);
		label.setText("In order to execute this wizard an XLTP project must be selected in project explorer.");
		// Packs first so the parent takes its natural size, then sizes the shell to that size
		// before giving the parent a GridLayout.
		composite.pack();
		parent.pack();
		Point size = parent.getSize();
		setControl(composite);
		parent.getShell().setSize(size.x, size.y);
		GridLayout parentLayout = new GridLayout();
		parent.setSize(size);
		parent.setLayout(parentLayout);

	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

}
