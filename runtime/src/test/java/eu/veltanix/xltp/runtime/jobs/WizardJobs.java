package eu.veltanix.xltp.runtime.jobs;

import static eu.veltanix.xltp.runtime.jobs.JobsStartup.check;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.page;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.ui;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * The wizards and the commands on XLTP projects, one public job a method, run inside the running IDE by
 * {@link JobsStartup} in the order {@code IdeWizardJobsTest} gives: a later job works on the projects the earlier
 * ones made. The device of the stand-in is the folder the start command names; the system property
 * {@code xltp.jobs.data} names a folder for the files the jobs write and {@code xltp.jobs.otherDevice} a second
 * device running another parameter table of the same application. A job throws when it does not give what the
 * user should see.
 */
public class WizardJobs {

	static final String NEW_PROJECT_WIZARD = "eu.veltanix.xltp.ui.wizards.newproject.SysManPrjWizard";
	/** the identity of the device's table (012_provider/src/test/resources/device) */
	static final String REMOTE_ID = "12E40DE7000000010000000000000012";
	static final String PARAM_TABLE_ID = "7AB1E12A000000120000001200000012";
	static final String PROJECT_UUID = "A12A12A1000000120000001200000012";
	/** the other device, and the table it runs */
	static final String OTHER_REMOTE_ID = "12E40DE7000000020000000000000012";
	static final String OTHER_PARAM_TABLE_ID = "7AB1E12A000000120000001200000013";
	/**
	 * This is in milliseconds: waitFor gives up after 20 s.
	 */
	static final long TIMEOUT = 20000;

	/** File > New > System Manager Project, uploading the project from the device. */
	public void newProjectFromDevice() throws Exception {
		WizardDialog dialog = newProjectWizard();
		try {
			// The pages are fetched once, at the start. field() searches a page's own controls, so
			// the second page can be used after Next.
			IWizardPage[] pages = ui(() -> dialog.getCurrentPage().getWizard().getPages());
			type(field(pages[0], "Project name:"), "DeviceProject");
			check(ui(() -> button(dialog.getShell(), "Upload from Device").getSelection()), "the device is not the preset source");
			press(dialog.getShell(), "Next >");
			Composite device = field(pages[1], "Device Selection: ");
			// This presses the first button in the device field. The field's text must then hold
			// the device's id.
			press(ui(() -> child(device, Button.class)));
			check(REMOTE_ID.equals(ui(() -> child(device, Text.class).getText())), "the selected device is not shown");
			press(dialog.getShell(), "Finish");
		} finally {
			// The dialog is closed even when a check fails, so that a later job does not find a
			// stale window of the same title.
			close(dialog);
		}

		// Finish returns before the project is filled. project() waits until its parameter table
		// file exists.
		IProject project = project("DeviceProject");
		checkXltpProject(project, PARAM_TABLE_ID);
		IXltpProjectPreferences preferences = service(IXltpProjectPreferences.class);
		check(REMOTE_ID.equals(preferences.getRemoteIDString(project)), "the project is not connected to the device");
		check(PROJECT_UUID.equals(preferences.getProjectUUID(project)), "the project has not the device's UUID");
	}

	/**
	 * File > Export > Parameter Table to file, on the device's project selected in the Project Explorer, after the
	 * user saved a setup value of speedRef in it: the file holds the table and the value.
	 */
	public void exportParamTable() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DeviceProject");
		IXmlRootNode values = service(IXltpRetargetDevice.class).getInitializedXmlDataStructure(project).getXmlRootNode();
		// The value is saved before the export, so the exported file must hold 2222. Later jobs
		// expect this same value.
		variable(values, "speedRef").setSetupValue("2222");
		service(IXltpParamValuesXMLFile.class).saveParamDataToFile(project, values);

		// The export command works on the current selection, so the project must be selected
		// before the wizard opens.
		selectInProjectExplorer(project);
		Path xpar = data().resolve("BenchAxis.xpar");
		WizardDialog dialog = openWizard("org.eclipse.ui.file.export", "exportWizardId", "eu.veltanix.xltp.ui.wizards.exportParamTable",
				"Export Parameter Table to file");
		try {
			IWizardPage page = ui(() -> dialog.getCurrentPage());
			type(field(page, "To File: "), xpar.toString());
			check(ui(() -> page.isPageComplete()), "the target file is not taken");
			press(dialog.getShell(), "Finish");
			// The Finish click runs after press returns, so the job polls until the file is there
			// and not empty.
			waitFor("the exported file " + xpar, () -> Files.exists(xpar) && Files.size(xpar) > 0);
		} finally {
			close(dialog);
		}
		String exported = Files.readString(xpar);
		check(exported.contains(PARAM_TABLE_ID), "the exported file has not the project's table: " + exported);
		check(exported.contains("2222"), "the exported file has not the saved value: " + exported);
	}

	/** File > New > System Manager Project from the exported file, its path typed in the page. */
	public void newProjectFromXparFile() throws Exception {
		// This file is written by exportParamTable, which must run earlier.
		Path xpar = data().resolve("BenchAxis.xpar");
		WizardDialog dialog = newProjectWizard();
		try {
			Composite file = sourceField(dialog, "XparProject", "From Exported Parameter Table", "Exported Param Table Selection: ");
			type(file, xpar.toString());
			press(dialog.getShell(), "Finish");
		} finally {
			close(dialog);
		}
		IProject project = project("XparProject");
		checkXltpProject(project, PARAM_TABLE_ID);
		check(PROJECT_UUID.equals(service(IXltpProjectPreferences.class).getProjectUUID(project)), "the project has not the table's UUID");
		// The saved value can arrive after the table file does, so it is polled for.
		waitFor("the saved value of the file in the project", () -> "2222".equals(savedValue(project, "speedRef")));
	}

	/**
	 * The cached parameter tables dialog of the new project wizard (source "Local Projects Repository", Browse):
	 * it lists the table of the cache; cancelled, it selects nothing.
	 */
	public void cachedParamTablesDialog() throws Exception {
		WizardDialog dialog = newProjectWizard();
		try {
			Composite cache = sourceField(dialog, "CacheProject", "Local Projects Repository", "Package Name: ");
			press(ui(() -> child(cache, Button.class)));
			Shell tables = shell("Select Param Table from local cache");
			List<String> rows = ui(() -> {
				List<String> found = new ArrayList<>();
				Table table = all(tables, Table.class).get(0);
				for (TableColumn column : table.getColumns()) {
					found.add(column.getText());
				}
				for (TableItem item : table.getItems()) {
					for (int i = 0; i < table.getColumnCount(); i++) {
						found.add(item.getText(i));
					}
				}
				return found;
			});
			// The expected list is the column titles, then the cells of each row in column order.
			// Exactly one cached table is expected.
			check(rows.equals(List.of("Name", "Version", "Timestamp", "UUID", "HASH",
					"BenchAxis", "2.0.1", "2024/06/01 12:00:00", PROJECT_UUID, PARAM_TABLE_ID)), "the dialog lists " + rows);
			press(tables, "Cancel");
			check(ui(() -> tables.isDisposed()), "the dialog does not close");
			// After Cancel the text must stay empty and the page must stay incomplete.
			check(ui(() -> child(cache, Text.class).getText().isEmpty() && !dialog.getCurrentPage().isPageComplete()), "a cancelled dialog selects a table");
		} finally {
			close(dialog);
		}
	}

	/** File > New > System Manager Project from the table picked in the cached parameter tables dialog. */
	public void newProjectFromCache() throws Exception {
		WizardDialog dialog = newProjectWizard();
		try {
			// The name CacheProject is reused; the cancelled job before this one made no project.
			Composite cache = sourceField(dialog, "CacheProject", "Local Projects Repository", "Package Name: ");
			press(ui(() -> child(cache, Button.class)));
			Shell tables = shell("Select Param Table from local cache");
			ui(() -> {
				Table table = all(tables, Table.class).get(0);
				table.select(0);
				// Table.select sends no Selection event, so the event is sent by hand for the
				// dialog's listener to see the pick.
				table.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			press(tables, "OK");
			check("BenchAxis".equals(ui(() -> child(cache, Text.class).getText())), "the picked table is not shown");
			press(dialog.getShell(), "Finish");
		} finally {
			close(dialog);
		}
		checkXltpProject(project("CacheProject"), PARAM_TABLE_ID);
	}

	/**
	 * File > Import > Parameter Table from file, on an XLTP project selected in the Project Explorer: the file's
	 * saved values merge into the project.
	 */
	public void importParamTable() throws Exception {
		// This project comes from newProjectFromCache, and the file comes from exportParamTable.
		IProject project = project("CacheProject");
		Path xpar = data().resolve("BenchAxis.xpar");
		selectInProjectExplorer(project);
		WizardDialog dialog = openWizard("org.eclipse.ui.file.import", "importWizardId", "eu.veltanix.xltp.ui.wizards.importParamTable",
				"Import Parameter Table from file");
		try {
			IWizardPage page = ui(() -> dialog.getCurrentPage());
			type(field(page, "From File: "), xpar.toString());
			check(ui(() -> page.isPageComplete()), "the file is not taken");
			press(dialog.getShell(), "Finish");
		} finally {
			close(dialog);
		}
		waitFor("the values of the file in the project", () -> "2222".equals(savedValue(project, "speedRef")));
		checkXltpProject(project, PARAM_TABLE_ID);
	}

	/**
	 * Retarget Device on the project from the file, to the other device: that device runs another table of the
	 * application, where speedRef is gone; the merge result dialog lists speedRef, and on OK the project takes the
	 * device's table.
	 */
	public void retargetDevice() throws Exception {
		IProject project = project("XparProject");
		// This points xltp.device.dir at the second device before the command runs. Nothing here
		// sets it back, so later jobs see the second device.
		System.setProperty("xltp.device.dir", System.getProperty("xltp.jobs.otherDevice"));
		selectInProjectExplorer(project);
		// The command is queued rather than run with syncExec, so the job is not held while the
		// merge dialog it opens is up.
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("eu.veltanix.xltp.ui.commands.RetargetDevice", null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Shell merge = shell("Merge operation result");
		List<String> rows = ui(() -> {
			List<String> found = new ArrayList<>();
			for (TableItem item : all(merge, Table.class).get(0).getItems()) {
				// Each row reads as name=value: message, taken from the first three columns.
				found.add(item.getText(0) + "=" + item.getText(1) + ": " + item.getText(2));
			}
			return found;
		});
		check(rows.equals(List.of("speedRef=2222: does not exist into remote target")), "the merge result lists " + rows);
		press(merge, "OK");
		checkXltpProject(project, OTHER_PARAM_TABLE_ID);
		check(OTHER_REMOTE_ID.equals(service(IXltpProjectPreferences.class).getRemoteIDString(project)), "the project is not retargeted to the device");
	}

	/** Show Param Table on the selected project opens its device editor. */
	public void showParamTable() throws Exception {
		IProject project = project("DeviceProject");
		selectInProjectExplorer(project);
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("eu.veltanix.xltp.ui.commands.ShowParamTable", null));
		IEditorPart editor = ui(() -> page().getActiveEditor());
		check(editor != null && "eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor".equals(editor.getSite().getId()),
				"the device editor does not open: " + editor);
		check(project.equals(((IFileEditorInput) editor.getEditorInput()).getFile().getProject()), "the editor is not on the project");
		// false closes the editor without saving.
		ui(() -> page().closeEditor(editor, false));
	}

	// ______________________________ checks ______________________________

	/** the project the wizard makes, once its parameter table is in */
	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The wizard finishes before the project has its table, so the project counts as ready
		// only once the table file exists.
		waitFor(name + " with its parameter table", () -> project.getFile(".portable/appParam.xml").exists());
		return project;
	}

	/** an open XLTP project with the parameter table of that id and its link */
	static void checkXltpProject(IProject project, String paramTableId) throws Exception {
		check(project.isOpen(), project.getName() + " is not open");
		check(project.hasNature(service(IXltpProjectManagement.class).getXLTPNatureId()), project.getName() + " has not the XLTP nature");
		IFile table = project.getFile(".portable/appParam.xml");
		waitFor("the parameter table of " + project.getName() + " with id " + paramTableId,
				() -> Files.readString(Path.of(table.getLocationURI())).contains("<xltpNs:paramTableId>" + paramTableId + "<"));
		IFile link = (IFile) service(IParamTableFilesService.class).getLinkResource(project);
		// The link resource must both exist and be a linked resource.
		waitFor("the link " + link.getFullPath(), () -> link.exists() && link.isLinked());
	}

	static Path data() {
		return Path.of(System.getProperty("xltp.jobs.data"));
	}

	static IXmlVariableDefinition variable(IXmlRootNode root, String name) {
		for (IXmlVariableDefinition variable : root.getDefinedVariables()) {
			if (variable.getVarName().equals(name)) {
				return variable;
			}
		}
		// An AssertionError turns a missing variable into a FAIL line naming it.
		throw new AssertionError("no variable " + name);
	}

	/** the setup value the project has saved for the variable, or null */
	static String savedValue(IProject project, String name) throws Exception {
		IXmlRootNode values = service(IXltpParamValuesXMLFile.class).loadParamDataFromFile(project);
		// This gives null while the project has no saved values, so waitFor keeps polling. A
		// missing variable throws instead, and that ends waitFor at once.
		return values == null ? null : variable(values, name).getSetupValue();
	}

	// ______________________________ driving the UI ______________________________

	/** a service of the workbench context, as the wizards and handlers get them */
	static <T> T service(Class<T> type) {
		return PlatformUI.getWorkbench().getService(IEclipseContext.class).get(type);
	}

	/**
	 * opens the wizard with the workbench's command (as File > New, Import, Export do, on the current selection)
	 * and gives its dialog once it shows
	 */
	static WizardDialog openWizard(String command, String parameter, String id, String title) throws Exception {
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// The parameter picks which wizard the generic New, Import or Export command opens.
		ParameterizedCommand open = ParameterizedCommand.generateCommand(commands.getCommand(command), Map.of(parameter, id));
		// The command is queued because opening the wizard would hold a syncExec until the dialog
		// closes. The job waits for the shell instead.
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(open, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// A JFace window stores itself as its shell's data, which gives the dialog back from the
		// shell.
		return (WizardDialog) ui(shell(title)::getData);
	}

	static WizardDialog newProjectWizard() throws Exception {
		return openWizard("org.eclipse.ui.newWizard", "newWizardId", NEW_PROJECT_WIZARD, "New System Manager Project");
	}

	/**
	 * The project name typed and that source picked on the new project wizard's first page, then Next: gives the field
	 * of the second page under that label.
	 */
	static Composite sourceField(WizardDialog dialog, String project, String source, String label) throws Exception {
		IWizardPage[] pages = ui(() -> dialog.getCurrentPage().getWizard().getPages());
		type(field(pages[0], "Project name:"), project);
		// The source is a radio button, found by its label.
		press(dialog.getShell(), source);
		press(dialog.getShell(), "Next >");
		// The second page's controls are searched only after Next.
		return field(pages[1], label);
	}

	/** selects the project in the Project Explorer */
	static void selectInProjectExplorer(IProject project) throws Exception {
		ui(() -> {
			((ISetSelectionTarget) page().showView("org.eclipse.ui.navigator.ProjectExplorer")).selectReveal(new StructuredSelection(project));
			return null;
		});
	}

	/** the controls of that kind under the composite, depth first */
	static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The root itself counts when it is of that kind.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	static String label(String text) {
		// This strips the '&' mnemonic markers, so "&Next >" matches "Next >".
		return text.replace("&", "");
	}

	/** the button of that label under the composite */
	static Button button(Composite root, String text) {
		for (Button button : all(root, Button.class)) {
			// The first match in depth-first order wins.
			if (label(button.getText()).equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** the first control of that kind right in the composite */
	static <T extends Control> T child(Composite composite, Class<T> type) {
		// Only direct children are searched, not deeper controls.
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)) {
				return type.cast(control);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + composite);
	}

	/**
	 * the composite holding the label of that text on the wizard page: a labelled field with its buttons, which
	 * the user sees
	 */
	static Composite field(IWizardPage page, String labelText) throws Exception {
		return ui(() -> {
			for (Label label : all(page.getControl(), Label.class)) {
				if (label(label.getText()).equals(labelText)) {
					// A label on a hidden or empty composite fails here, so a job never types into
					// a field the user cannot see.
					check(shown(label.getParent()), "the field " + labelText + " does not show on " + page.getName());
					return label.getParent();
				}
			}
			throw new AssertionError("no field " + labelText + " on " + page.getName());
		});
	}

	/** whether the control shows in its window: it and every composite around it are visible and not empty */
	static boolean shown(Control control) {
		for (Control shown = control; shown != null; shown = shown.getParent()) {
			// A control with zero width or zero height counts as not shown.
			if (!shown.getVisible() || shown.getSize().x == 0 || shown.getSize().y == 0) {
				return false;
			}
		}
		return true;
	}

	/** types the text into the first text field of the composite */
	static void type(Composite field, String text) throws Exception {
		ui(() -> {
			child(field, Text.class).setText(text);
			return null;
		});
	}

	/**
	 * presses the button as a click does; the click runs after this returns, so that a dialog it opens does not
	 * hold the job
	 */
	static void press(Button button) throws Exception {
		Display.getDefault().asyncExec(() -> {
			// setSelection sends no event and does not clear the other radios. All buttons under
			// the same parent are set by hand, as a radio group would be.
			if ((button.getStyle() & SWT.RADIO) != 0) {
				for (Button other : all(button.getParent(), Button.class)) {
					other.setSelection(other == button);
				}
			} else if ((button.getStyle() & SWT.CHECK) != 0) {
				button.setSelection(!button.getSelection());
			}
			// The Selection event is sent after the selection is set, so listeners read the new
			// state.
			button.notifyListeners(SWT.Selection, new Event());
		});
		// This gives the queued click and what it starts 300 ms, then runs the UI queue.
		JobsStartup.settle(300);
	}

	static void press(Shell shell, String button) throws Exception {
		press(ui(() -> button(shell, button)));
	}

	/** closes the dialog if the job left it open */
	static void close(Window dialog) throws Exception {
		// The shell is null when the dialog was never opened or is already closed. close then is
		// skipped.
		ui(() -> dialog.getShell() == null || dialog.close());
	}

	/** the shell of that title, once it shows */
	static Shell shell(String title) throws Exception {
		Shell[] found = new Shell[1];
		waitFor("the window " + title, () -> {
			found[0] = ui(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					// Disposed and hidden shells are skipped, so a closed window of the same title
					// is not found.
					if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
						return shell;
					}
				}
				return null;
			});
			return found[0] != null;
		});
		// A window holding an SWT.EMBEDDED composite fails this check instead of being given back.
		check(ui(() -> all(found[0], Composite.class).stream().noneMatch(body -> (body.getStyle() & SWT.EMBEDDED) != 0)), "the window " + title + " is not painted");
		return found[0];
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The condition is always called at least once. An exception it throws ends the wait at
		// once.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.call()) {
			// The deadline is checked after each call, so one last call can run past the 20 s.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}
}
