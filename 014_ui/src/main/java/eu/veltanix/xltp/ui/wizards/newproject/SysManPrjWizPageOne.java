package eu.veltanix.xltp.ui.wizards.newproject;

import eu.veltanix.xltp.ui.common.IProjectSourceSelectionBoxInitializer;
import eu.veltanix.xltp.ui.common.ProjectSourceSelectionBox;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/** settings wizard page to select whether and how to create a new project.
 * 
 */
public class SysManPrjWizPageOne extends WizardNewProjectCreationPage implements IProjectSourceSelectionBoxInitializer{
	private boolean selectionEnabled = true;
	private ESysManProjectCreationMethod selectedMethod = ESysManProjectCreationMethod.none;
	private Composite activeComposite;
	private ProjectSourceSelectionBox sourceSelection;

	public ESysManProjectCreationMethod getCreationMethod(){
		return selectedMethod;
	}

	public SysManPrjWizPageOne(String pageName) {
		super(pageName);
	}    

	/** Initialises the information body.
	 * */
	@Override
	public void createControl(Composite parent) {
		/*first son*/
		GridLayout firstlayout = new GridLayout(1, true);

		firstlayout.marginBottom = 0;
		firstlayout.marginTop = 0;
		firstlayout.marginHeight = 0;
		firstlayout.verticalSpacing = 0;

		Composite firstSon = new Composite(parent, SWT.NONE);
		firstSon.setLayout(firstlayout);
		firstSon.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		/*second son*/
		GridLayout secondlayout = new GridLayout(1, true);
		secondlayout.marginBottom = 0;
		secondlayout.marginTop = 0;
		secondlayout.marginHeight = 0;
		secondlayout.verticalSpacing = 0;
		Composite secondSon = new Composite(firstSon, SWT.NONE);	/*use firstSon as parent for the actual body*/
		secondSon.setLayout(secondlayout);
		secondSon.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		super.createControl(secondSon);	/*in order to create the control for normal GridLayout style*/
		activeComposite = firstSon;

		sourceSelection = new ProjectSourceSelectionBox(this);
		if(!selectionEnabled) {
			sourceSelection.disableSelection();
		}
		if(ESysManProjectCreationMethod.none != selectedMethod) {
			sourceSelection.setSelectionMethod(selectedMethod);
		}

		setPageComplete(false);

		setControl(firstSon);
		/*Compute the element size*/
		Point controlSize = getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getControl().setSize(controlSize);

		/*Set the size of the parent*/
		GridData parentLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		parentLayoutData.heightHint = controlSize.y;
		parent.setLayoutData(parentLayoutData);

		/*computer size of the shell components*/
		Point shellSize = parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		parent.getShell().setMinimumSize(shellSize);
		parent.getShell().setSize(shellSize);
	}

	@Override
	protected boolean validatePage() {
		if( super.validatePage() && ESysManProjectCreationMethod.none != selectedMethod) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public Composite getParent() { return activeComposite; }

	/** Updates the creation method of the new project.
	 *  <p>
	 *  Updates the selection mode of the next page and the page completion status.
	 *  </p>
	 */
	@Override
	public void setCreationMethod(ESysManProjectCreationMethod newMethod) {
		selectedMethod = newMethod;
		((SysManPrjWizPageTwo)getWizard().getNextPage(this)).setSelectionMode(selectedMethod);
		setPageComplete(validatePage());
	}

	/** Force the preselection of a project creation method
	 *  
	 */
	public void presetCreationMethod(ESysManProjectCreationMethod newMethod) {
		selectedMethod = newMethod;
	}

	/** Disable the project creation method selection
	 *  
	 */
	public void disableMethodSelection() {
		selectionEnabled = false;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
