package eu.veltanix.xltp.ui.common;

import eu.veltanix.xltp.ui.wizards.newproject.ESysManProjectCreationMethod;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A GUI class to manage the selection of 
 * the project source for the import operation.
 */
public class ProjectSourceSelectionBox {
	
	private Button localRepo;
	private final String localRepoText = "Local Projects Repository";
	
	private Button connectedDevice;
	private final String connectedDeviceText = "Upload from Device";
	
	private Button exportedTable;
	private final String exportedTableText = "From Exported Parameter Table";
	
	private IProjectSourceSelectionBoxInitializer initializer;
	
	//The listener make the single mapping between
	//the selected button and the corresponding method
	private SelectionListener importSelection = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			
			Object selected = e.getSource();
			//Map the selected button on the method
			//and call the Initializer setCreationMethod
			if(selected.equals(ProjectSourceSelectionBox.this.localRepo))
			{
			    ProjectSourceSelectionBox.this.initializer.setCreationMethod(ESysManProjectCreationMethod.cachedParamTable);
			}
			else if(selected.equals(ProjectSourceSelectionBox.this.connectedDevice))
			{
			    ProjectSourceSelectionBox.this.initializer.setCreationMethod(ESysManProjectCreationMethod.devicePackage);
			}
			else if(selected.equals(ProjectSourceSelectionBox.this.exportedTable))
			{
			    ProjectSourceSelectionBox.this.initializer.setCreationMethod(ESysManProjectCreationMethod.exportedTable);
			}
			
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			//Do nothing
		}
		
	};
	
	/**
	 * Construct and layout the widgets
	 * @param initializer providing the parent of the widgets
	 */
	public ProjectSourceSelectionBox(IProjectSourceSelectionBoxInitializer initializer)
	{
		this.initializer = initializer;
		
		//Instantiate an anonymous composite to layout all the buttons
		Composite current = new Composite(initializer.getParent(), initializer.getParent().getStyle());
		
		//Define the layout of the widget, for all the buttons
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginBottom = 3;
		layout.marginTop = 3;
		current.setLayout(layout);
		current.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		//Label the first button and set listener
		this.localRepo = new Button(current, SWT.RADIO);
		this.localRepo.setText(this.localRepoText);
		this.localRepo.addSelectionListener(this.importSelection);
		
		//Label the second button and set listener
		this.connectedDevice = new Button(current, SWT.RADIO);
		this.connectedDevice.setText(this.connectedDeviceText);
		this.connectedDevice.addSelectionListener(this.importSelection);
		
		//Label the third button and set listener
		this.exportedTable = new Button(current, SWT.RADIO);
		this.exportedTable.setText(this.exportedTableText);
		this.exportedTable.addSelectionListener(this.importSelection);
		
		//Trigger the layout procedure
		current.pack();
		initializer.getParent().pack();
	}

	/**
	 * Select one import method given its value as identified
	 * in the enum ESysManProjectCreationMethod
	 * @param newMethod to be selected
	 */
	public void setSelectionMethod(ESysManProjectCreationMethod newMethod)
	{
    switch (newMethod)
    {
      case cachedParamTable:
        this.localRepo.setSelection(true);
        break;
      case devicePackage:
        this.connectedDevice.setSelection(true);
        break;
      case exportedTable:
        this.exportedTable.setSelection(true);
        break;
      default:
        break;
    }
	}
	
	/**
	   * Disable importing of the different source of input files
	   * possible in the present implementation.
	*/
	public void disableSelection() {
	  this.localRepo.setEnabled(false);
	  this.connectedDevice.setEnabled(false);
    this.exportedTable.setEnabled(false);
  }
	

}
