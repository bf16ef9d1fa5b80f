/*
 * Second wizard page, where the user picks the data source for the new project. Three panels, one
 * per creation method, are stacked in one composite. setSelectionMode puts one panel on top and
 * shows or hides the remote-connect checkbox. Each panel's browse or select button calls
 * handleLocationBrowseButtonPressed, which switches on creationMethod and fills that panel's text
 * field. A shared modify listener marks the page complete once the edited field is non-empty. The
 * wizard then reads the getters for the file path, cached table name, remote ID and checkbox
 * state. setSelectionMode needs createControl to have run; presetCreationMethod before
 * createControl gets applied when the controls are built.
 */
package eu.veltanix.xltp.ui.wizards.newproject;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.CacheManagement.IAvailableParamTablesInCache;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.ui.Services.IGUIMessage;
import eu.veltanix.xltp.ui.common.FileDialogBox;
import eu.veltanix.xltp.ui.common.ParamTablesTableLabelProvider;
import eu.veltanix.xltp.ui.common.TableDialogForCachedParamTables;

import javax.inject.Inject;
import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** settings wizard page to select the project data source options.
 * 
 */
public class SysManPrjWizPageTwo extends WizardPage {
	/** ______________________________ WIDGETS ______________________________*/
	/** Injected reference to the param table cache manager service.
	 * 
	 */
	@Inject
	private IXltpParamTableCache paramTableCacheManager;

	/**
	 * Used only in device mode to let the user pick a remote device, which returns its ID as
	 * bytes.
	 */
	@Inject
	private ICoreCommunication coreCommService;

	/**
	 * Supplies the file extension used to build the file dialog filter in exported-table mode.
	 */
	@Inject
	private IXltpParamTableXPARFile paramTableXparService;

	@Inject
	private IGUIMessage guiMessageService;

	/**
	 * Checks whether a chosen remote ID is already assigned to an existing project.
	 */
	@Inject 
	private IXltpProjectPreferences projectPreferenceService;

	/**
	 * The three panels share secondSon's StackLayout, so only the one set as topControl is shown.
	 */
	private Composite localPackageSelection;
	private Composite devicePackageSelection;
	private Composite exportedParamTableSelection;

	private StackLayout stackedLayout;

	/**
	 * One text field per panel, each returned by insertStandardContent.
	 */
	private Text localCachePackage;
	private Text devicePackageLocationPath;
	private Text exportedParamTablePath;

	/**
	 * Width hint, in pixels, for each location text field.
	 */
	private final int SIZING_TEXT_FIELD_WIDTH = 250;
	/**
	 * Set only by a successful device selection and cleared in setVisible(false), so it is
	 * non-null only while the page is shown after a device was chosen.
	 */
	private byte[] selectedRemoteID;

	/** Whether the wizard can finish: set once a non-empty source location is entered. */
	private boolean canFinishWizard = false;

	/** ______________________________ VARIABLES ______________________________*/
	private ESysManProjectCreationMethod creationMethod;
	/** The selected exported param table file. */
	private IPath targetFile;

	/**
	 * Checkbox read by getConnectToRemoteStatus; it is created unchecked.
	 */
	private Button connectToRemote;
	private Composite secondSon;
	private final String selectionTableTitle = "Select Param Table from local cache";
	private final String paramTableHeaders[] = {"Name", "Version", "Timestamp", "UUID", "HASH"};
	private Composite connectToRemoteComp;
	/**
	 * Number of rows the cache selection dialog shows.
	 */
	private int numberOfVisibleLines;
	private String cachedParamTableName;

	/**
	 * Shared by all three text fields. Any edit first marks the page incomplete, then complete
	 * again if the edited field is non-empty; clearing a field leaves the page incomplete.
	 */
	ModifyListener locationPathChange = e -> {
		setPageComplete(false);
		Object source =e.getSource();
		if (source instanceof Text) {
			Text tmp = ((Text) source);
			String valueToCheck = tmp.getText();
			if (valueToCheck.length() > 0) {
				canFinishWizard = true;
				setPageComplete(canFinishWizard);
			}
		}
	};

	/** Returns the selected file path.
	 * 
	 */
	public IPath getTargetFile() {
		// Set by the file dialog or by typing in the exported-table field; it can be null if the
		// dialog returned nothing.
		return targetFile;
	}


	public String getCachedParamTableName() {
		// Null until a table has been chosen in the cache dialog.
		return cachedParamTableName;
	}

	/** Default parameter constructor.
	 * 
	 * @param pageName
	 */
	public SysManPrjWizPageTwo(String pageName) {
		super(pageName);
		creationMethod = ESysManProjectCreationMethod.none;

		numberOfVisibleLines = 10;
	}

	/** Default 3-parameters  constructor
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public SysManPrjWizPageTwo(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Two columns so the checkbox and its label sit side by side.
	 */
	private Composite addConnectToRemote(Composite parent) {
		GridLayout compLayout = new GridLayout(2, false);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(compLayout);
		connectToRemote = new Button(composite, SWT.CHECK);

		Label connectLabel = new Label(composite, SWT.NONE); 
		connectLabel.setText("Connect to remote device");

		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// The page stays incomplete until a location text field receives non-empty text.
		setPageComplete(false);
		GridLayout firstlayout = new GridLayout(1, true);

		firstlayout.marginBottom = 3;
		firstlayout.marginTop = 3;
		firstlayout.marginHeight = 0;
		firstlayout.verticalSpacing = 0;

		Composite firstSon = new Composite(parent, SWT.NONE);
		firstSon.setLayout(firstlayout);
		firstSon.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		stackedLayout = new StackLayout();

		/*second son*/
		secondSon = new Composite(firstSon, SWT.NONE);	/*use firstSon as parent for the actual body*/
		secondSon.setLayout(stackedLayout);
		secondSon.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));


		// No panel is on top until setSelectionMode sets topControl.
		createLocalPackageContent(secondSon);
		createDevicePackageContent(secondSon);
		createExportedParamTableContent(secondSon);

		// Placed under firstSon, below the stacked panels, so its visibility is independent of the
		// top panel.
		connectToRemoteComp = addConnectToRemote(firstSon);
		setControl(firstSon);
		// Applies a method stored by presetCreationMethod before the controls existed.
		if (creationMethod != ESysManProjectCreationMethod.none) {
			setSelectionMode(creationMethod);
		}
	}

	/**Handles the file selection functionality, according to the selected project creation method
	 * 
	 */
	private void handleLocationBrowseButtonPressed() {
		switch(creationMethod) {
		case devicePackage: {
			byte[] selected = coreCommService.selectRemoteDevice();
			if(null != selected) {
				// If another project already holds this ID, an alert is shown and the ID is
				// neither shown in the field nor stored.
				IProject conflictingRemoteIdProject = projectPreferenceService.isRemoteIdInConflict(selected);
				if(null != conflictingRemoteIdProject) {
					selected=null;
					String message = new StringBuilder("Selected remote Id is already assigned to project ")
							.append(conflictingRemoteIdProject.getName()).append(".\n")
							.append("Select a different device or close the above project before to run this wizard.\n").toString();
					guiMessageService.createSyncAlertBox(message);
					// Leaves the switch without storing the rejected ID.
					break;
				}
				// Hex form of the ID, e.g. bytes 0x0A and 0xFF give "0AFF". Setting the text fires
				// the modify listener, which completes the page.
				devicePackageLocationPath.setText(DatatypeConverter.printHexBinary(selected));
				selectedRemoteID=selected;
			}
			break;
		}
		case cachedParamTable: {
			IAvailableParamTablesInCache availablePackages = paramTableCacheManager.getAvailableParamTablesList();
			if (null != availablePackages) {
				Object[] availableIdentifiers = availablePackages.getAvailableDescriptions().toArray();
				TableDialogForCachedParamTables selectionTable = new TableDialogForCachedParamTables(getShell(), 
						selectionTableTitle, paramTableHeaders, new ParamTablesTableLabelProvider(),
						availableIdentifiers, SWT.CHECK, numberOfVisibleLines,
						null, null, true);
				selectionTable.open();
				Object selectedPackage = selectionTable.getSelectionResult();
				// The instanceof test already excludes null, so any other result type is ignored.
				if((null != selectedPackage) && (selectedPackage instanceof IXmlProjectIdentifier)){
					IXmlProjectIdentifier selectedIdentifier = (IXmlProjectIdentifier) selectedPackage;
					String selectedProject = selectedIdentifier.getProjectDescription();
					localCachePackage.setText(selectedProject);
					// The table name is looked up in the same list the dialog was filled from.
					cachedParamTableName = availablePackages.getParamTableName(selectedIdentifier);
				}
			}
			else {
				// A null list means the cache offered no tables, so only an alert is shown.
				guiMessageService.createAlertBox("No paramTable XML files in cache.");
			}
			break;
		}
		case exportedTable: {
			// The dialog starts in the workspace root folder.
			FileDialogBox dialogBox = new FileDialogBox(getControl().getShell(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
			// The filter is "*" followed by the extension, so an extension ".ext" gives "*.ext".
			String[] extensions = {new StringBuilder("*").append(paramTableXparService.getExportedParamTableFileExtension()).toString()};
			// A null result clears targetFile but leaves the text field unchanged.
			targetFile = dialogBox.openFileDialog(extensions, SWT.OPEN);

			if (targetFile != null) {
				exportedParamTablePath.setText(targetFile.toOSString());
			}
			break;
		}
		case none:
		default: {
			break;
		}
		}
	}


	/** Takes care of drawing the common content for all types of project.
	 * 
	 * @param parent
	 */
	private Text insertStandardContent (Composite parent, String buttonLabel, String headLabel) {

		/*Organize current panels*/
		GridLayout layout = new GridLayout();
		// One row of three columns: label, text field, button.
		layout.numColumns = 3;
		parent.setLayout(layout);

		GridData layoutData = new GridData(GridData.FILL_BOTH);	
		parent.setLayoutData(layoutData);

		Label head = new Label(parent, SWT.NONE);
		head.setText(headLabel);
		Text locationPath = new Text(parent, SWT.BORDER );

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint=SIZING_TEXT_FIELD_WIDTH;
		locationPath.setLayoutData(data);
		// Page completion is driven by this listener for every panel.
		locationPath.addModifyListener(this.locationPathChange);

		Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(buttonLabel);
		browseButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * Event handler for the browse button.
			 */
			public void widgetSelected(SelectionEvent event) {
				// Which action runs depends on creationMethod when the button is pressed, not on
				// which panel holds the button.
				handleLocationBrowseButtonPressed();
			}
		});

		return locationPath;
	}


	/** Builds the content for project creation from cache.
	 * 
	 * @param parent
	 */
	private void createLocalPackageContent (Composite parent) {
		localPackageSelection = new Composite(parent, SWT.NONE);
		String headLabel = "Package Name: ";
		String buttonLabel = "Browse";

		localCachePackage = this.insertStandardContent(localPackageSelection, buttonLabel, headLabel);
		// Read-only, so this field can only be filled through the cache dialog.
		localCachePackage.setEditable(false);
	}

	/** Builds the content for project creation from device.
	 * 
	 * @param parent
	 */
	private void createDevicePackageContent (Composite parent) {
		this.devicePackageSelection = new Composite(parent, SWT.NONE);
		String headLabel = "Device Selection: ";
		String buttonLabel = "Select";


		devicePackageLocationPath = this.insertStandardContent(devicePackageSelection, buttonLabel, headLabel);
	}


	/** Builds the content for project creation from file.
	 * 
	 * @param parent
	 */
	private void createExportedParamTableContent (Composite parent) {
		this.exportedParamTableSelection = new Composite(parent, SWT.NONE);
		String headLabel = "Exported Param Table Selection: ";
		String buttonLabel = "Select";

		exportedParamTablePath = this.insertStandardContent(exportedParamTableSelection, buttonLabel, headLabel);
		// Keeps targetFile in step with the text, so a typed path is used too. The setText after
		// the file dialog also fires this listener, which rebuilds the Path from the OS string.
		exportedParamTablePath.addModifyListener(e -> targetFile = new Path(exportedParamTablePath.getText()));
	}



	/** Sets the current selection method with the content to be displayed.
	 * 
	 * @param method
	 */
	public void setSelectionMode (ESysManProjectCreationMethod method) {
		// The method is stored even for none, which leaves the current top panel and checkbox
		// visibility unchanged.
		this.creationMethod = method;
		switch(this.creationMethod) {
		case exportedTable: {
			stackedLayout.topControl = exportedParamTableSelection;
			// The remote-connect checkbox is hidden only in device mode.
			connectToRemoteComp.setVisible(true);
			break;
		}
		case devicePackage: {
			stackedLayout.topControl = devicePackageSelection;
			connectToRemoteComp.setVisible(false);
			break;
		}
		case cachedParamTable: {
			stackedLayout.topControl = localPackageSelection;
			connectToRemoteComp.setVisible(true);
			break;
		}
		case none:
		default: {
			break;
		}
		}
		// A relayout is needed for the new topControl and visibility to take effect; getControl
		// must be non-null, so createControl must have run.
		getControl().getParent().layout(true, true);
	}

	/**Returns the previous page of the wizard.
	 * 
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return super.getPreviousPage();
	}

	/**Resets the selected remote ID when the page is left (e.g. the "back" button is clicked).
	 * 
	 */
	@Override
	public void setVisible(boolean visible) {
		// Hiding the page, e.g. by going back, drops the device ID, though the hex text stays in
		// the field.
		if (!visible) {
			selectedRemoteID = null;
		}
		super.setVisible(visible);
	}

	/** Returns the selected remote ID <i>if the page has been completed through selection from the remote SysMan device</i>.
	 * 
	 * Returns <code>null</code> otherwise.
	 * 
	 */
	public byte[] getSelectedRemoteId() {
		return this.selectedRemoteID;
	}

	/** Sets the creation method of the page.
	 * 
	 */
	public void presetCreationMethod(ESysManProjectCreationMethod method) {
		// Only stores the method; the shown panel changes when createControl runs or
		// setSelectionMode is called.
		creationMethod=method;
	}

	/** True if remote checkbox is present and enabled by user.
	 */
	public boolean getConnectToRemoteStatus() {
		// SWT's isVisible is false when the checkbox or any ancestor is hidden, so in device mode
		// this returns false even if the box was checked earlier.
		if(connectToRemote.isVisible() && connectToRemote.getSelection()) {
			return true;
		}
		else {
			return false;
		}
	}
}
