/*
 * Builds the first page of a parameter-table import or export wizard: a labelled path field with a
 * Browse button inside a one-column composite. Subclasses add their own widgets to that composite
 * and then call completeControlCreation to size the page and shell. The constructor marks the page
 * incomplete and asks the subclass for the modify listener that checks the typed path and sets
 * page completion. The chosen path is kept in targetFile, which is updated on every text change
 * and by the file dialog, and the wizard reads it through getParamTableXparFilePath.
 */
package eu.veltanix.xltp.ui.wizards.importexport;

import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.ui.common.FileDialogBox;

import javax.inject.Inject;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

abstract public class AbstractParameterTablePageOne extends AbstractPage {

	/**
	 * Injected service that supplies the file extension used to filter the Browse dialog.
	 */
	@Inject
	IXltpParamTableXPARFile paramTableXparService;

	/**
	 * Last path typed or chosen; null until the field is first edited or a file is picked.
	 */
	private IPath targetFile;
	private Text paramTableFilePath;
	
	protected boolean canFinishWizard = false;

	/**
	 * Has no field initializer, so the value the subclass hook sets during the constructor is
	 * kept; it must be set before createControl attaches it to the text field.
	 */
	protected ModifyListener locationPathChange;
	
	/**
	 * Created in createControl; subclasses add their own rows to it before calling
	 * completeControlCreation.
	 */
	protected Composite tailComposite;
	
	protected abstract void initializeLocationPathChangeListener();

	public IPath getParamTableXparFilePath() {
		return targetFile;
	}

	protected abstract String getSelectionLabel();
	public abstract String getHeadLabel();
	@Override
	protected abstract String getAlertMessage();

	protected AbstractParameterTablePageOne(String pageName) {
		super(pageName);
		setPageComplete(false);
		// Calls a subclass method before that subclass's own field initializers have run, so
		// implementations can rely only on fields of this class.
		initializeLocationPathChangeListener();
	}

	@Override
	public void createControl(Composite parent) {
		
		tailComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginBottom = 5;
		tailComposite.setLayout(layout);
		tailComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		paramTableFilePath = insertStandardContent(tailComposite, "Browse...", getSelectionLabel());
	}

	/**
	 * Must run after all widgets are on tailComposite: it measures the finished content, fixes the
	 * parent's height to it, and makes the shell that size with that size as its minimum.
	 */
	protected void completeControlCreation(Composite parent) {
		setControl(tailComposite);
		Point controlSize = getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getControl().setSize(controlSize);
		GridData parentLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		parentLayoutData.heightHint = controlSize.y;
		parent.setLayoutData(parentLayoutData);

		Point shellSize = parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		parent.getShell().setMinimumSize(shellSize);
		parent.getShell().setSize(shellSize);

	}

	private void handleLocationBrowseButtonPressed() {

		FileDialogBox dialogBox = new FileDialogBox(getControl().getShell(),
				ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
		String[] extensions = new String[1];
		// The filter pattern is "*" followed by the service's extension; for example, an extension
		// ".x" gives "*.x".
		extensions[0] = new StringBuilder("*").append(paramTableXparService.getExportedParamTableFileExtension())
				.toString();
		targetFile = dialogBox.openFileDialog(extensions, SWT.OPEN);
		// Only a non-null result updates the field; setText then fires both modify listeners, so
		// validation runs and targetFile is rebuilt from the same text.
		if (targetFile != null) {
			paramTableFilePath.setText(targetFile.toOSString());
		}
	}

	private Text insertStandardContent(Composite parent, String buttonLabel, String headLabel) {

		Composite contentComp = new Composite(parent, SWT.NONE);
		contentComp.setLayout(new GridLayout(3, false));
		contentComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label head = new Label(contentComp, SWT.LEFT);
		head.setText(headLabel);

		Text locationPath = new Text(contentComp, SWT.LEFT | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.widthHint = 250;
		locationPath.setLayoutData(data);
		locationPath.addModifyListener(locationPathChange);
		// Added after the validation listener, so it runs second, and every edit, including one
		// that empties the field, leaves targetFile as a Path of the current text.
		locationPath.addModifyListener(e -> targetFile = new Path(locationPath.getText()));

		Button browseButton = new Button(contentComp, SWT.PUSH);
		browseButton.setText(buttonLabel);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed();
			}
		});
		return locationPath;
	}

}
