package eu.veltanix.xltp.runtime.jobs;

import static eu.veltanix.xltp.runtime.jobs.JobsStartup.check;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.page;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.settle;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.ui;

import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.ui.fxMultiPageEditor.FXParamsMultiPageEditorPart;
import eu.veltanix.xltp.ui.fxParamTableXML.IFxParamTableEditorTreeNode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * The tabs of the device editor (the multi-page JavaFX editor of an XLTP project), one public job a method, run
 * inside the running IDE by {@link JobsStartup} on a project connected to the device the start command names. The
 * jobs drive the editor's JavaFX controls as the user does (firing their handlers on the JavaFX thread) and check
 * what the controls then show. A job throws when it does not give what the user should see.
 */
public class EditorJobs {

	static final String PROJECT = "BenchAxisProject";
	static final String EDITOR = "eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor";
	/**
	 * The 20 s limit applies to each waitFor and to each call on the JavaFX thread.
	 */
	static final long TIMEOUT = 20000;

	/**
	 * Parameters tab: the table shows the device's parameters with their values (the full table also their types and
	 * the device's defaults); a setup value typed in and written reaches the device (its current value follows), Read
	 * brings the device's value back to the setup, Store on Remote succeeds, turning the refresh off and on again
	 * stops and restarts the reading of the values, and the same value typed again leaves the editor unsaved.
	 */
	public void parameters() throws Exception {
		FXParamsMultiPageEditorPart editor = editor(project());
		Object params = tab(editor, "paramTableTab", "paramTableController");
		TreeTableView<IFxParamTableEditorTreeNode> table = field(params, "paramTableTreeView");
		// The rows must appear in exactly this order.
		waitFor("the rows of the table", () -> fx(() -> names(table)).equals(List.of("speedRef", "gain", "status")));
		// The full table adds the type and default columns, which are hidden until then.
		fire(field(params, "fullTableButton"));
		waitFor("the type and the device's default of speedRef", () -> fx(() -> ((TreeTableColumn<?, ?>) field(params, "defaultValueColumn")).isVisible())
				&& "int32_t".equals(cell(params, table, "typeColumn", "speedRef")) && "1200".equals(cell(params, table, "defaultValueColumn", "speedRef")));
		// 1234 is the value the device reports for speedRef. The setup value starts out as the
		// same number.
		waitFor("speedRef read from the device", () -> "1234".equals(cell(params, table, "currentValueColumn", "speedRef")));
		check("1234".equals(cell(params, table, "setupValueColumn", "speedRef")), "the setup value of speedRef is not shown");
		pause();

		editSetupValue(params, table, "speedRef", "2000");
		waitFor("the typed setup value", () -> "2000".equals(cell(params, table, "setupValueColumn", "speedRef")));
		pause();
		// Writing to the device, then reading the current value back, proves the value reached the
		// device.
		fireRowButton(params, table, "copyToRemoteColumn", "speedRef");
		waitFor("the written value read back from the device", () -> "2000".equals(cell(params, table, "currentValueColumn", "speedRef")));
		pause();

		editSetupValue(params, table, "speedRef", "3000");
		waitFor("the typed setup value", () -> "3000".equals(cell(params, table, "setupValueColumn", "speedRef")));
		pause();
		// Read acts on the selected rows, so the selection is cleared first and only speedRef is
		// read.
		fx(() -> {
			table.getSelectionModel().clearSelection();
			table.getSelectionModel().select(row(table, "speedRef"));
			((MenuItem) field(params, "readSelectedCM")).fire();
			return null;
		});
		// The device still holds the 2000 written before, which replaces the 3000 typed in the
		// setup.
		waitFor("the device's value read into the setup", () -> "2000".equals(cell(params, table, "setupValueColumn", "speedRef")),
				() -> cell(params, table, "setupValueColumn", "speedRef"));
		pause();

		Button store = field(params, "storeOnRemoteButton");
		fx(() -> {
			store.fire();
			return null;
		});
		// Success shows only as the pseudo-class on the button.
		waitFor("Store on Remote to succeed", () -> fx(() -> store.getPseudoClassStates().contains(PseudoClass.getPseudoClass("success-store"))));

		fire(field(params, "refreshDisabledButton"));
		// With the refresh off, the current value becomes empty, and cell gives "" for it.
		waitFor("the current values cleared with the refresh off", () -> "".equals(cell(params, table, "currentValueColumn", "speedRef")));
		pause();
		fire(field(params, "refresh01secButton"));
		waitFor("the current values read again", () -> "2000".equals(cell(params, table, "currentValueColumn", "speedRef")));

		check(ui(() -> editor.isDirty()), "the value read into the setup leaves the editor saved");
		editSetupValue(params, table, "speedRef", "2000");
		pause();
		check(ui(() -> editor.isDirty()), "the same value typed again clears the editor's unsaved mark");
	}

	/**
	 * Parameters tab: a setup value the validation rejects (text for an int32_t) is reported in an error box and
	 * not taken: the setup value shown stays.
	 */
	public void parameterValidation() throws Exception {
		Object params = tab(editor(project()), "paramTableTab", "paramTableController");
		TreeTableView<IFxParamTableEditorTreeNode> table = field(params, "paramTableTreeView");
		waitFor("the rows of the table", () -> fx(() -> names(table)).contains("speedRef"));
		String before = cell(params, table, "setupValueColumn", "speedRef");
		// The windows are listed before the edit, so the error box is the one new window.
		List<String> windows = windows();
		editSetupValue(params, table, "speedRef", "fast");
		String box = newWindow(windows);
		// The window's properties are read before it closes. The box must be both a dialog and
		// modal.
		String kind = xprop(box);
		// The box is closed with Return before the check, so a failed check leaves no modal box
		// over the jobs that follow in the same IDE.
		xdotool("windowfocus", "--sync", box);
		xdotool("key", "Return");
		check(kind.contains("_NET_WM_WINDOW_TYPE_DIALOG") && kind.contains("_NET_WM_STATE_MODAL"), "no error box: " + kind);
		waitFor("the error box to close", () -> !windows().contains(box));
		check(before.equals(cell(params, table, "setupValueColumn", "speedRef")), "the rejected value is taken: "
				+ cell(params, table, "setupValueColumn", "speedRef"));
	}

	/**
	 * Device Status tab: the device info table shows what the device tells of itself, and the alarms table its
	 * active alarm with the severity of the firmware resources (text and colour); the alarm goes when the device
	 * clears it.
	 */
	public void deviceStatus() throws Exception {
		Object status = tab(editor(project()), "deviceStatusTab", "deviceStatusController");
		TableView<?> info = field(field(status, "deviceInfoController"), "deviceStatusTable");
		waitFor("the device info", () -> rows(info).contains(List.of("Friendly Name", "Bench axis")), () -> rows(info));
		List<List<String>> rows = rows(info);
		for (List<String> row : List.of(List.of("Device Name", "XLTP-A12"), List.of("Device Serial", "1201"),
				List.of("Application UUID", "A12A12A1000000120000001200000012"), List.of("Application Info Name", "BenchAxis"),
				List.of("Param Table Signature", "7AB1E12A000000120000001200000012"), List.of("Recovery Version", "V2.4.6"))) {
			check(rows.contains(row), "the device info shows " + rows + ", not " + row);
		}
		TableView<?> alarms = field(field(status, "deviceAlarmsController"), "deviceAlarmTable");
		waitFor("the active alarm", () -> shownRows(alarms).equals(List.of(List.of("Fault", "EVT_OVERCURRENT", "Motor overcurrent"))));
		// The row's style must carry the colour of the alarm's severity.
		check(fx(() -> rowStyle(alarms, 0)).contains("#FF0000"), "the alarm row has not the colour of its severity");

		Path properties = Path.of(System.getProperty("xltp.device.dir"), "device.properties");
		String device = Files.readString(properties);
		try {
			Files.writeString(properties, device.replace("activeEvents=0", "activeEvents="));
			waitFor("the alarm cleared", () -> shownRows(alarms).isEmpty());
		} finally {
			Files.writeString(properties, device);
		}
		waitFor("the alarm again", () -> shownRows(alarms).size() == 1);
	}

	/**
	 * Alarm History tab: the count and the list of the device's logged alarms (name, severity, time stamp,
	 * description); selecting the alarm shows its snapshot.
	 */
	public void alarmHistory() throws Exception {
		Object history = tab(editor(project()), "alarmHistoryTab", "alarmHistoryController");
		TableView<?> alarms = field(history, "alarmsTable");
		// shownRows counts the cells actually shown. The item count in the message tells an
		// unshown row apart from a missing one.
		waitFor("the alarm history", () -> shownRows(alarms).size() == 1, () -> shownRows(alarms) + " " + fx(() -> alarms.getItems().size()));
		check(fx(() -> ((Label) field(history, "eventsCounterLabel")).getText()).equals("1"), "the count of events is not 1");
		List<String> alarm = shownRows(alarms).get(0);
		// The expected time stamp is shown in days and h:m:s.ms.
		check(alarm.equals(List.of("EVT_OVERCURRENT", "SEV_FAULT", "00 days 01:02:03.004", "Motor overcurrent")), "the history shows " + alarm);
		fx(() -> {
			alarms.getSelectionModel().select(0);
			return null;
		});
		TableView<?> snapshot = field(history, "alarmDetails");
		waitFor("the snapshot of the alarm", () -> shownRows(snapshot).equals(List.of(List.of("speedRef", "1234", "rpm", "Speed reference"))));
	}

	/**
	 * Oscilloscope Configuration tab: with the scope of the device ready, speedRef picked for the acquisition in the
	 * channel tree shows in the acquired channels; a capture time typed in and Force acquire the channel, and the
	 * acquisition opens in the waveform editor with its trace; after Clear, the configuration Force saved loads back from
	 * Recent Configurations; with no device editor open, the acquisition opens again after it is closed, and so does the
	 * device editor.
	 */
	public void oscilloscope() throws Exception {
		IProject project = project();
		FXParamsMultiPageEditorPart editor = editor(project);
		Object scope = tab(editor, "oscilloscopeConfigTab", "oscilloscopeConfigurationController");
		Object settings = field(scope, "acquisitionSettingsController");
		waitFor("the scope of the device ready", () -> "Idle".equals(fx(() -> ((ObservableValue<?>) call(scope, "connectionStateDisplayValueProperty")).getValue())),
				() -> fx(() -> ((ObservableValue<?>) call(scope, "connectionStateDisplayValueProperty")).getValue()));
		Object channels = field(scope, "channelSelectionController");
		TreeTableView<?> tree = field(channels, "channelSelectionTable");
		fx(() -> {
			TreeTableColumn<?, ?> daq = field(channels, "daqSelectedColumn");
			// The DAQ cell of speedRef's row is selected, then Enter pressed on the tree, as the
			// user toggles a channel. The raw cast is needed to pass the wildcard column.
			tree.getSelectionModel().clearAndSelect(channelRow(tree, "speedRef"), (TreeTableColumn) daq);
			tree.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		TableView<?> acquired = field(field(scope, "channelsListController"), "selectedChannelsTable");
		waitFor("speedRef in the acquired channels", () -> rows(acquired).stream().anyMatch(row -> row.contains("speedRef")), () -> rows(acquired));

		TextField captureTime = field(settings, "captureTimeField");
		// The field only gets JavaFX focus once the native window and the editor have focus, hence
		// the three steps, in this order, before the wait.
		focusIde();
		ui(() -> {
			editor.setFocus();
			return null;
		});
		fx(() -> {
			captureTime.requestFocus();
			return null;
		});
		waitFor("the capture time field focused", () -> fx(() -> captureTime.isFocused()));
		fx(() -> {
			captureTime.setText("0.001");
			// The action event commits the text as Enter does.
			captureTime.fireEvent(new ActionEvent());
			return null;
		});
		Button force = field(settings, "forceButton");
		// Force enables only once the capture time is taken.
		waitFor("Force enabled", () -> !fx(() -> force.isDisabled()));
		fire(force);

		String waveforms = "eu.veltanix.xltp.Oscilloscope.provider.waveformEditor";
		// A one-element array lets the lambda hand out the editor it found.
		IEditorPart[] found = new IEditorPart[1];
		waitFor("the waveform editor", () -> (found[0] = ui(() -> page().getActiveEditor())) != null && waveforms.equals(found[0].getSite().getId()),
				() -> found[0]);
		check(found[0].getEditorInput().getName().endsWith(".xosd"), "the waveform editor is not on the acquisition: " + found[0].getEditorInput());
		Object controls = field(field(found[0], "controller"), "waveformsControlsController");
		waitFor("the acquisition in the list", () -> fx(() -> ((TableView<?>) field(controls, "availableDataContentBox")).getItems().size()) == 1);
		waitFor("the trace of speedRef", () -> labels(field(controls, "tracksContentBox")).stream().anyMatch(text -> text != null && text.contains("speedRef")),
				() -> labels(field(controls, "tracksContentBox")));
		IEditorInput acquisition = found[0].getEditorInput();
		// The acquisition is closed without saving. Its input is kept, so it can be opened again
		// later.
		ui(() -> page().closeEditor(found[0], false));

		// after Clear, the configuration saved by Force loads back from Recent Configurations
		fire(field(settings, "clearButton"));
		waitFor("the configuration cleared", () -> rows(acquired).isEmpty(), () -> rows(acquired));
		TableView<?> recent = field(field(scope, "recentDataController"), "recentDataTable");
		fx(() -> {
			// The first recent row is the configuration Force saved. It is loaded by the release
			// of Enter.
			recent.getSelectionModel().select(0);
			recent.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		waitFor("the saved configuration loaded, Force enabled", () -> !fx(() -> force.isDisabled()) && rows(acquired).stream().anyMatch(row -> row.contains("speedRef"))
				&& "0.001".equals(fx(() -> captureTime.getText())), () -> rows(acquired) + " " + fx(() -> captureTime.getText()));

		// as in a fresh IDE, where no device editor has yet kept JavaFX going: with the device editor closed, the acquisition
		// closed opens again, and so does the device editor
		Platform.setImplicitExit(true);
		// Closing both editors in one UI call means no JavaFX editor stays open in between. The
		// waveform editor is only closed if closing the device editor succeeded.
		IEditorPart[] waveform = { ui(() -> page().openEditor(acquisition, waveforms)) };
		ui(() -> page().closeEditor(editor, false) && page().closeEditor(waveform[0], false));
		// Gives JavaFX time to shut down, now that implicit exit is on and no JavaFX editor is
		// open.
		settle(1000);
		waveform[0] = ui(() -> page().openEditor(acquisition, waveforms));
		check(waveform[0].getClass().getSimpleName().equals("FXWaveformEditorPart"), "the acquisition does not open again: " + waveform[0]);
		// The device editor must open again too, and editor() throws if it does not.
		editor(project);
	}

	/**
	 * Objects Dictionary tab: the dictionaries of the device are offered; Get Selected File on axis.odsys downloads
	 * it into the project, and its standard objects show.
	 */
	public void objectsDictionary() throws Exception {
		IProject project = project();
		Object dictionary = tab(editor(project), "objectsDictionaryTab", "objectsDictionaryController");
		ComboBox<String> files = field(dictionary, "fileSelectionComboBox");
		waitFor("the dictionaries of the device", () -> fx(() -> List.copyOf(files.getItems())).contains("axis.odsys"),
				() -> fx(() -> List.copyOf(files.getItems())));
		fx(() -> {
			files.getSelectionModel().select("axis.odsys");
			return null;
		});
		Button get = field(dictionary, "getSelectedFileButton");
		waitFor("Get Selected File enabled", () -> !fx(() -> get.isDisabled()));
		fire(get);
		// The dictionary is downloaded into the project's .odsysData folder.
		waitFor("the dictionary in the project", () -> project.getFile(".odsysData/axis.odsys").exists());
		Object standard = field(dictionary, "standardObjectsController");
		waitFor("the standard object", () -> labels(field(standard, "objectsGrid")).contains("1017h: Producer Heartbeat Time"),
				() -> labels(field(standard, "objectsGrid")));
		// The grid's only text field holds the heartbeat time.
		check(texts(field(standard, "objectsGrid")).equals(List.of("1000")), "the heartbeat time shows " + texts(field(standard, "objectsGrid")));
		check(fx(() -> ((TitledPane) field(dictionary, "standardObjectsPane")).isVisible()), "the standard objects are not shown");
	}

	/**
	 * System Status view: a row for the project's device with its name, power state and active alarm, in the colours
	 * of the firmware resources; a double-click on it opens the device editor of the project on its device status.
	 */
	public void systemStatusView() throws Exception {
		IProject project = project();
		// Every editor is closed first, so the active editor afterwards can only come from the
		// double-click.
		ui(() -> page().closeAllEditors(false));
		IViewPart view = ui(() -> page().showView("eu.veltanix.xltp.ui.SystemStatusView"));
		TreeViewer viewer = field(view, "viewer");
		org.eclipse.swt.widgets.TreeItem[] row = new org.eclipse.swt.widgets.TreeItem[1];
		// A one-element array lets the wait hand out the row it found.
		waitFor("the row of the device with its states", () -> (row[0] = ui(() -> deviceRow(viewer.getTree(), project.getName()))) != null
				&& ui(() -> treeRows(viewer.getTree())).equals(List.of(List.of("Bench axis", PROJECT, "Ready", "Motor overcurrent"))),
				() -> ui(() -> treeRows(viewer.getTree())));
		// Column 2 holds the power state and column 3 the alarm. Each background must match the
		// colour given here.
		check(ui(() -> row[0].getBackground(2).getRGB()).equals(new RGB(0, 0xC0, 0)), "the power state is not in its colour");
		check(ui(() -> row[0].getBackground(3).getRGB()).equals(new RGB(0xFF, 0, 0)), "the alarm is not in the colour of its severity");

		ui(() -> {
			Tree tree = viewer.getTree();
			tree.setSelection(row[0]);
			Event doubleClick = new Event();
			doubleClick.item = row[0];
			// SWT sends DefaultSelection for a double-click. notifyListeners runs the listeners at
			// once, on this UI thread.
			tree.notifyListeners(SWT.DefaultSelection, doubleClick);
			return null;
		});
		IEditorPart editor = ui(() -> page().getActiveEditor());
		check(editor instanceof FXParamsMultiPageEditorPart && project.equals(((IFileEditorInput) editor.getEditorInput()).getFile().getProject()),
				"the double-click does not open the device editor of the project: " + editor);
		Object main = field(editor, "controller");
		check(fx(() -> ((TabPane) field(main, "tabPane")).getSelectionModel().getSelectedItem() == field(main, "deviceStatusTab")),
				"the editor does not show the device status");
	}

	// ______________________________ the project and the editor ______________________________

	/**
	 * The project of the device, made as the new project wizard makes it from the device (created, given the XLTP
	 * nature, connected to the device the user selects, its parameter table uploaded), once.
	 */
	static IProject project() throws Exception {
		// All jobs run in one IDE, so the first job to call this creates the project and later
		// jobs reuse it, whatever their order.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
		if (!project.exists()) {
			IXltpProjectManagement management = service(IXltpProjectManagement.class);
			IXltpProjectPreferences preferences = service(IXltpProjectPreferences.class);
			ICoreCommunication device = service(ICoreCommunication.class);
			byte[] remoteId = device.selectRemoteDevice();
			check(remoteId != null, "no device to select");
			management.createBaseProject(PROJECT, null);
			management.addXltpNature(project);
			preferences.setRemoteID(project, remoteId);
			preferences.setProjectUUID(project, device.getRemoteProjectUUID(project));
			preferences.setParamTableIdentifier(project, device.getRemoteParamTableIdentifier(project));
			preferences.setApplicationName(project, device.getApplicationInfoName(project));
			preferences.setApplicationVersion(project, device.getApplicationInfoVersion(project));
			check(service(IParamTableFilesService.class).importParamTableFromCache(project), "the device's table is not uploaded");
		}
		IFile link = (IFile) service(IParamTableFilesService.class).getLinkResource(project);
		// The link to the parameter table may appear after the calls above return, so this waits
		// until it exists.
		waitFor("the parameter table link of the project", () -> link.exists());
		return project;
	}

	/** the device editor of the project, opened by Show Param Table on the project selected in the Project Explorer */
	static FXParamsMultiPageEditorPart editor(IProject project) throws Exception {
		ui(() -> {
			((ISetSelectionTarget) page().showView("org.eclipse.ui.navigator.ProjectExplorer")).selectReveal(new StructuredSelection(project));
			return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("eu.veltanix.xltp.ui.commands.ShowParamTable", null);
		});
		IEditorPart editor = ui(() -> page().getActiveEditor());
		check(editor instanceof FXParamsMultiPageEditorPart && EDITOR.equals(editor.getSite().getId()), "the device editor does not open: " + editor);
		return (FXParamsMultiPageEditorPart) editor;
	}

	/** selects the tab of the editor as a click on it does, and gives its controller */
	static <T> T tab(FXParamsMultiPageEditorPart editor, String tab, String controller) throws Exception {
		Object main = field(editor, "controller");
		fx(() -> {
			TabPane tabs = field(main, "tabPane");
			tabs.getSelectionModel().select((Tab) field(main, tab));
			return null;
		});
		// Gives the tab's content time to load before its controller is used.
		settle(300);
		return field(main, controller);
	}

	// ______________________________ the parameter table ______________________________

	static List<String> names(TreeTableView<IFxParamTableEditorTreeNode> table) {
		List<String> names = new ArrayList<>();
		// Before the table is loaded the root is null, and the empty list keeps a waitFor polling.
		if (table.getRoot() != null) {
			for (TreeItem<IFxParamTableEditorTreeNode> item : table.getRoot().getChildren()) {
				names.add(item.getValue().displayNameProperty().get());
			}
		}
		return names;
	}

	static TreeItem<IFxParamTableEditorTreeNode> row(TreeTableView<IFxParamTableEditorTreeNode> table, String name) {
		for (TreeItem<IFxParamTableEditorTreeNode> item : table.getRoot().getChildren()) {
			if (name.equals(item.getValue().displayNameProperty().get())) {
				return item;
			}
		}
		// An AssertionError thrown inside a waitFor condition ends the wait at once, with no
		// retry.
		throw new AssertionError("no row " + name);
	}

	/** the text the column shows in the row of the parameter */
	static String cell(Object controller, TreeTableView<IFxParamTableEditorTreeNode> table, String column, String name) throws Exception {
		return fx(() -> {
			TreeTableColumn<IFxParamTableEditorTreeNode, String> col = field(controller, column);
			// Before the table is loaded, null fails every comparison, so the waitFor keeps
			// waiting.
			if (table.getRoot() == null) {
				return null;
			}
			String value = col.getCellObservableValue(row(table, name)).getValue();
			// An empty value is given as "", which is how the refresh-off state is checked.
			return value == null ? "" : value;
		});
	}

	/** the cell of the table the user sees for that row and column */
	@SuppressWarnings("unchecked")
	static TreeTableCell<IFxParamTableEditorTreeNode, String> shownCell(TreeTableView<IFxParamTableEditorTreeNode> table,
			TreeTableColumn<IFxParamTableEditorTreeNode, String> column, String name) {
		// Layout first, so the cells match the current rows. Only shown cells are searched, so the
		// row must be in view. Cells are reused, so both the index and non-empty state are
		// checked.
		table.layout();
		int index = table.getRow(row(table, name));
		for (Node node : table.lookupAll(".tree-table-cell")) {
			TreeTableCell<IFxParamTableEditorTreeNode, String> cell = (TreeTableCell<IFxParamTableEditorTreeNode, String>) node;
			if (cell.getTableColumn() == column && cell.getIndex() == index && !cell.isEmpty()) {
				return cell;
			}
		}
		throw new AssertionError("no cell of " + column.getText() + " shown for " + name);
	}

	/** types the value into the setup value cell of the parameter and commits it with Enter */
	static void editSetupValue(Object controller, TreeTableView<IFxParamTableEditorTreeNode> table, String name, String value)
			throws Exception {
		fx(() -> {
			TreeTableColumn<IFxParamTableEditorTreeNode, String> column = field(controller, "setupValueColumn");
			TreeTableCell<IFxParamTableEditorTreeNode, String> cell = shownCell(table, column, name);
			// Starting the edit makes the cell put its TextField into its graphic. The action
			// event then commits the text as Enter does.
			table.edit(cell.getIndex(), column);
			TextField text = (TextField) cell.getGraphic();
			check(text != null, "the setup value of " + name + " is not editable");
			text.setText(value);
			text.fireEvent(new ActionEvent());
			return null;
		});
	}

	/** presses the button of the row in that column */
	static void fireRowButton(Object controller, TreeTableView<IFxParamTableEditorTreeNode> table, String column, String name)
			throws Exception {
		fx(() -> {
			TreeTableCell<IFxParamTableEditorTreeNode, String> cell = shownCell(table, field(controller, column), name);
			((Button) cell.getGraphic()).fire();
			return null;
		});
	}

	// ______________________________ driving JavaFX ______________________________

	/** lets the editor take in a change before the next action, at the pace of a user */
	static void pause() throws InterruptedException {
		Thread.sleep(1000);
	}

	/** the row of the oscilloscope channel tree of that channel name */
	static int channelRow(TreeTableView<?> tree, String name) throws Exception {
		// Only expanded rows are searched, so the channel must sit under expanded items.
		for (int index = 0; index < tree.getExpandedItemCount(); index++) {
			Object channel = tree.getTreeItem(index).getValue();
			if (name.equals(((ObservableValue<?>) call(channel, "channelNameProperty")).getValue())) {
				return index;
			}
		}
		throw new AssertionError("no channel " + name);
	}

	/** the texts of the labels and buttons under the node */
	static List<String> labels(Node root) throws Exception {
		return fx(() -> {
			List<String> texts = new ArrayList<>();
			collectLabels(root, texts);
			return texts;
		});
	}

	static void collectLabels(Node node, List<String> texts) {
		if (node instanceof Labeled) {
			// Labeled covers both labels and buttons. A text can be null.
			texts.add(((Labeled) node).getText());
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				collectLabels(child, texts);
			}
		}
	}

	/** the texts of the text fields under the node */
	static List<String> texts(Node root) throws Exception {
		return fx(() -> {
			List<String> texts = new ArrayList<>();
			for (Node node : root.lookupAll(".text-field")) {
				texts.add(((TextField) node).getText());
			}
			return texts;
		});
	}

	/** calls the public method without arguments */
	static Object call(Object object, String method) throws Exception {
		return object.getClass().getMethod(method).invoke(object);
	}

	/** the texts the table shows, row by row, in the order of its columns */
	static List<List<String>> shownRows(TableView<?> table) throws Exception {
		return fx(() -> {
			table.layout();
			Map<Integer, String[]> rows = new TreeMap<>();
			List<? extends TableColumn<?, ?>> columns = table.getVisibleLeafColumns();
			for (Node node : table.lookupAll(".table-cell")) {
				TableCell<?, ?> cell = (TableCell<?, ?>) node;
				int column = columns.indexOf(cell.getTableColumn());
				// Reused cells beyond the last item are skipped. The TreeMap keeps the rows in
				// index order. A column with no shown cell leaves null in its place.
				if (!cell.isEmpty() && cell.getIndex() >= 0 && cell.getIndex() < table.getItems().size() && column >= 0) {
					rows.computeIfAbsent(cell.getIndex(), index -> new String[columns.size()])[column] = cell.getText();
				}
			}
			List<List<String>> shown = new ArrayList<>();
			for (String[] row : rows.values()) {
				shown.add(Arrays.asList(row));
			}
			return shown;
		});
	}

	/** the values of the table's rows, in the order of its columns */
	static List<List<String>> rows(TableView<?> table) throws Exception {
		// Unlike shownRows, this reads the table's items, including rows that are not shown.
		return fx(() -> {
			List<List<String>> rows = new ArrayList<>();
			for (int index = 0; index < table.getItems().size(); index++) {
				List<String> row = new ArrayList<>();
				for (TableColumn<?, ?> column : table.getVisibleLeafColumns()) {
					Object value = column.getCellData(index);
					row.add(value == null ? null : value.toString());
				}
				rows.add(row);
			}
			return rows;
		});
	}

	/** the style of the table's row */
	static String rowStyle(TableView<?> table, int index) {
		for (Node node : table.lookupAll(".table-row-cell")) {
			if (((TableRow<?>) node).getIndex() == index) {
				return node.getStyle();
			}
		}
		// Gives "" when no row cell with that index is laid out.
		return "";
	}

	/** runs a piece of a job on the JavaFX thread and hands back its result or its failure */
	static <T> T fx(Callable<T> task) throws Exception {
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				result[0] = task.call();
			} catch (Throwable e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		// Must not be called on the JavaFX thread itself. The task would queue behind the waiting
		// caller and only time out.
		check(done.await(TIMEOUT, TimeUnit.MILLISECONDS), "the JavaFX thread does not answer");
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** presses the button as a click does */
	static void fire(ButtonBase button) throws Exception {
		fx(() -> {
			button.fire();
			return null;
		});
	}

	/** the field of the object, as the FXML loader or the injector set it */
	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		// Superclasses are searched too. The first field of that name from the object's own class
		// upward wins.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(object.getClass().getName() + "." + name);
	}

	// ______________________________ native windows ______________________________

	/** the item of the tree whose row shows the text, or null */
	static org.eclipse.swt.widgets.TreeItem deviceRow(Tree tree, String text) {
		for (org.eclipse.swt.widgets.TreeItem item : allItems(tree.getItems())) {
			// A tree without columns still shows text in column 0.
			for (int column = 0; column < Math.max(1, tree.getColumnCount()); column++) {
				if (item.getText(column).contains(text)) {
					return item;
				}
			}
		}
		return null;
	}

	static List<org.eclipse.swt.widgets.TreeItem> allItems(org.eclipse.swt.widgets.TreeItem[] items) {
		List<org.eclipse.swt.widgets.TreeItem> all = new ArrayList<>();
		for (org.eclipse.swt.widgets.TreeItem item : items) {
			all.add(item);
			all.addAll(allItems(item.getItems()));
		}
		return all;
	}

	/** the texts of the rows of the tree, column by column */
	static List<List<String>> treeRows(Tree tree) {
		List<List<String>> rows = new ArrayList<>();
		for (org.eclipse.swt.widgets.TreeItem item : allItems(tree.getItems())) {
			List<String> row = new ArrayList<>();
			for (int column = 0; column < Math.max(1, tree.getColumnCount()); column++) {
				row.add(item.getText(column));
			}
			rows.add(row);
		}
		return rows;
	}

	/** the visible windows of the IDE */
	static List<String> windows() throws Exception {
		List<String> windows = new ArrayList<>();
		// The jobs run inside the IDE, so the current process id selects the IDE's windows.
		for (String line : xdotool("search", "--onlyvisible", "--pid", String.valueOf(ProcessHandle.current().pid())).split("\n")) {
			if (!line.isBlank()) {
				windows.add(line.trim());
			}
		}
		return windows;
	}

	/** gives the input focus to the window of the IDE, as the user's click on it does */
	static void focusIde() throws Exception {
		for (String window : windows()) {
			if (xdotool("getwindowname", window).trim().endsWith("XLTP IDE")) {
				xdotool("windowfocus", "--sync", window);
			}
		}
	}

	/** the window that shows and was not there before */
	static String newWindow(List<String> before) throws Exception {
		String[] found = new String[1];
		waitFor("a new window", () -> {
			List<String> now = windows();
			now.removeAll(before);
			// If several windows appear, the first one listed is taken.
			found[0] = now.isEmpty() ? null : now.get(0);
			return found[0] != null;
		});
		// Gives the new window 300 ms to get its properties before they are read.
		Thread.sleep(300);
		return found[0];
	}

	/** the properties of the window */
	static String xprop(String window) throws Exception {
		return run("xprop", "-id", window);
	}

	static String xdotool(String... arguments) throws Exception {
		List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(arguments));
		return run(command.toArray(new String[0]));
	}

	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waiting, so a full pipe cannot block the process.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	/** a service of the workbench context, as the UI gets them */
	static <T> T service(Class<T> type) {
		return PlatformUI.getWorkbench().getService(IEclipseContext.class).get(type);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		waitFor(what, condition, () -> "");
	}

	/** waits until the condition holds; on a time-out, says what was shown instead */
	static void waitFor(String what, Condition condition, Callable<?> shown) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		// The condition is tried before any sleep. An exception from it ends the wait at once.
		while (!condition.holds()) {
			// The deadline is checked only after a failed try, so the condition gets one more try
			// after the time is up.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; shown: " + shown.call());
			}
			Thread.sleep(100);
		}
	}
}
