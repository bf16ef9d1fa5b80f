/*
 * Builds and drives the side control panel of a waveform editor: an acquisition box, track and
 * time-axis boxes, cursor buttons and a table of acquisition timestamps. postConstruct fills the
 * FXML-injected containers, wires the dark-background toggle to the main controller and the
 * Eclipse context, and registers a map listener so that each horizontal axis manager gets its own
 * control view. Remote device state arrives as OSGi events filtered by the editor's config URI and
 * is pushed into two properties whose listeners update the UI on the JavaFX thread. Requests back
 * to the device (status refresh, clear auto rearm) are posted on the same event bus.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigState;

import java.net.URI;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.service.event.EventAdmin;

public class FXWaveformsControlsController {
	@FXML
	private AnchorPane ap;

	@FXML
	private ScrollPane controlsPane;

	@FXML
	private VBox tracksContentBox;

	@FXML
	private VBox timeContentBox;

	@FXML
	private GridPane cursorsContentBox;

	@FXML
	private TableView<ZonedDateTime> availableDataContentBox;

	@FXML
	private GridPane acquisitionContentBox;

	@Inject
	private FXWaveformEditorPart editorPart;

	/**
	 * Created in the constructor; this controller never registers it itself and only exposes it
	 * through getVerticalAxesManagersMapChangeListener. When it fires it adds views to
	 * tracksContentBox.
	 */
	private MapChangeListener<String, ? super IFXDisplayAxisManager> verticalAxesManagersMapChangeListener;

	/**
	 * Created in the constructor, registered with axisBroker in buildTimePane and removed again in
	 * preDestroy; it keeps timeContentBox in step with the horizontal axis managers.
	 */
	private MapChangeListener<String, ? super IFXDisplayAxisManager> horizontalAxesManagersMapChangeListener;

	/**
	 * Created in buildTracksPane and bound both ways to the main controller's dark background
	 * property in postConstruct, so it must exist before that binding.
	 */
	private ToggleButton backgroundSelector;

	@Inject
	private FXWaveformEditorController mainController;

	@Inject
	@Optional
	private IFXAxisManagerBroker axisBroker;

	@Inject
	@Optional
	private FXCursorsManager cursorsManager;

	/**
	 * Created in buildacquisitionPane; postConstruct writes to it, so that pane must be built
	 * first.
	 */
	private Label statusValueLabel;

	/**
	 * Set from the device event handler; a listener added in postConstruct copies its description
	 * into statusValueLabel.
	 */
	private SimpleObjectProperty<ERemoteDeviceOscilloConfigState> connectionState;

	/**
	 * Auto-rearm flag reported by the device. It decides both the text of reloadConfigButton and
	 * what that button does when pressed.
	 */
	private SimpleBooleanProperty modelAutoRearm;

	private Button reloadConfigButton;

	@Inject
	private IEclipseContext context;

	@FXML
	private TableColumn<ZonedDateTime, String> firstColumn;

	@FXML
	private TableColumn<ZonedDateTime, String> secondColumn;;

	private ObservableList<ZonedDateTime> availableData;

	/**
	 * Button text while auto rearm is on; reloadConfigLabel is used while it is off.
	 */
	private String autoRearmLabel = "Stop Auto Rearm";

	private String reloadConfigLabel = "Reload Configuration";

	/**
	 * Written only by the project dialog: reset to false when the dialog opens, set to true by its
	 * OK button, then read after showAndWait returns.
	 */
	private boolean export;

	@Inject
	private EventAdmin eventBroker;

	public FXWaveformsControlsController() {
		super();
		// The listeners are built here, before injection, so buildTimePane can register one during
		// postConstruct; they only touch the FXML boxes when a change fires.
		createMapChangeListeners();
	}

	@PostConstruct
	public void postConstruct() {
		// Order matters: buildacquisitionPane creates statusValueLabel and reloadConfigButton, and
		// buildTracksPane creates backgroundSelector, all of which are used further down in this
		// method.
		buildacquisitionPane();

		buildTracksPane();

		buildTimePane();

		buildCursorPane();

		buildDataContentBox();

		connectionState = new SimpleObjectProperty<ERemoteDeviceOscilloConfigState>();
		modelAutoRearm = new SimpleBooleanProperty();

		statusValueLabel.textProperty()
				.setValue(connectionState.getValue() != null ? connectionState.getValue().getDescription() : "");

		// Runs the label update through Platform.runLater so the label is only written on the
		// JavaFX application thread, whatever thread sets the property.
		connectionState.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> {
				statusValueLabel.textProperty().setValue(newValue.getDescription());
			});
		});

		// Applies the initial text to the button; a new SimpleBooleanProperty starts false, so it
		// reads "Reload Configuration".
		updateAutoRearmEnablers(modelAutoRearm.get());

		modelAutoRearm.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> {
				updateAutoRearmEnablers((Boolean) newValue);
			});
		});

		backgroundSelector.selectedProperty().bindBidirectional(mainController.darkBackgroundProperty());

		// Runs once at once and again whenever "darkBackground" in the context changes; returning
		// true keeps the tracking alive for the life of the context.
		context.runAndTrack(new RunAndTrack() {

			@Override
			public boolean changed(IEclipseContext context) {
				Boolean isDark = (Boolean) context.get("darkBackground");
				if (isDark != null) {
					setDarkbackgroundPseudoClass(isDark.booleanValue());
				}
				return true;
			}
		});
	}

	private void updateAutoRearmEnablers(boolean isEnabled) {
		reloadConfigButton.setText(isEnabled ? autoRearmLabel : reloadConfigLabel);
	}

	private void buildDataContentBox() {

		// With 24-pixel rows the preferred height is 24 * 6.8 = 163.2 pixels and follows any later
		// change to the cell size.
		availableDataContentBox.setFixedCellSize(24);
		availableDataContentBox.prefHeightProperty()
				.bind(availableDataContentBox.fixedCellSizeProperty().multiply(6.8));

		firstColumn.setReorderable(false);
		firstColumn.setSortable(false);

		secondColumn.setReorderable(false);
		secondColumn.setSortable(false);
		
		// Caps the two columns at 75% and 25% of the table width, so the timestamp column takes
		// most of the room and the remove column stays narrow.
		firstColumn.maxWidthProperty().bind(availableDataContentBox.widthProperty().multiply(.75));
		secondColumn.maxWidthProperty().bind(availableDataContentBox.widthProperty().multiply(.25));

		firstColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ZonedDateTime, String>, ObservableValue<String>>() {

			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<ZonedDateTime, String> param) {

				final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy MM dd HH:mm:ss");
				return new SimpleStringProperty(param.getValue().format(formatter));
			}
		});

		// Rows with a value show a fixed glyph string that acts as a remove marker; the column
		// holds no editable data.
		secondColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ZonedDateTime, String>, ObservableValue<String>>() {

			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<ZonedDateTime, String> param) {
				StringProperty result = null;
				if (param.getValue() != null) {
					result = new SimpleStringProperty("\uf057");
				}
				return result;
			}
		});

		// Starting an edit in this column is used as a remove action: the edit is consumed and the
		// row's timestamp is handed to removeAcquisitionData. This only fires because both this
		// column and the table are set editable below.
		secondColumn.setOnEditStart(event -> {
			ZonedDateTime valueToRemove = event.getRowValue();
			event.consume();
			
			// move the selection off the item being removed
			ZonedDateTime selected = availableDataContentBox.getSelectionModel().getSelectedItem();
			// If the row being removed is selected, the selection moves to the row above it, or
			// the row below it when it is the first row. This way the selection listener loads a
			// neighbouring acquisition rather than losing the selection.
			if (selected != null && selected.equals(valueToRemove)) {
				if (availableDataContentBox.getItems().size() > 0) {
					if (availableDataContentBox.getSelectionModel().getSelectedIndex() > 0) {
						availableDataContentBox.getSelectionModel().selectPrevious();
					} else {
						availableDataContentBox.getSelectionModel().selectNext();
					}
					
				} else {
					availableDataContentBox.getSelectionModel().clearSelection();
				}
			}

			mainController.removeAcquisitionData(valueToRemove);
		});

		// Needed, together with the table's setEditable(true), for setOnEditStart to fire at all.
		secondColumn.setEditable(true);

		availableDataContentBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// The condition reduces to newValue != null, so clearing the selection never calls
			// showData. When showData returns true, the selection is sent back to the first row.
			if ((oldValue == null && newValue != null) || (oldValue != null && newValue != null)) {
				if (mainController.showData(newValue))
					availableDataContentBox.getSelectionModel().selectFirst();
			}
		});

		// Attaches to the items list the table holds at this moment. For each change it clears the
		// selection and then selects the first row, so the selection listener sees a new value and
		// calls showData.
		availableDataContentBox.getItems().addListener((ListChangeListener<ZonedDateTime>) event -> {
			while(event.next()) {
				// make sure to select the first item on the list
				availableDataContentBox.getSelectionModel().clearSelection();
				availableDataContentBox.getSelectionModel().selectFirst();
			}
		});	
		availableDataContentBox.setEditable(true);
	}

	/**
	 * Syncs the table with the given set; a null set is ignored. Example: rows {A, B} and set {A}
	 * retains only A; set {A, C} replaces the rows with the set's iteration order; an equal set
	 * changes nothing.
	 */
	public void updateData(Set<ZonedDateTime> dataSet) {

		if (dataSet != null) {
			// The backing list is created on the first non-null call and installed as the table's
			// items. Every later call updates that same list in place.
			if (availableData == null) {
				availableData = FXCollections.observableArrayList();
				availableDataContentBox.setItems(availableData);
			}

			if (!dataSet.isEmpty()) {
				if (!availableData.containsAll(dataSet)) {
					availableData.setAll(dataSet);
					availableDataContentBox.getSelectionModel().selectFirst();
				} else if (!dataSet.containsAll(availableData)) {
					availableData.retainAll(dataSet);
				}

				// After any change, makes sure the selection points at a row that still exists,
				// falling back to the first row.
				ZonedDateTime selected = availableDataContentBox.getSelectionModel().getSelectedItem();
				if (selected == null || !availableData.contains(selected)) {
					availableDataContentBox.getSelectionModel().selectFirst();
				}

			} else {
				// An empty set clears every row; the selection is not reset here.
				availableData.clear();
			}
		}
	}

	@PreDestroy
	public void preDestroy() {
		// Undoes the registration done in buildTimePane.
		axisBroker.removeHorizontalAxesManagersMapChangeListener(horizontalAxesManagersMapChangeListener);
	}

	private void setDarkbackgroundPseudoClass(boolean active) {
		// Toggles the "dark-background" CSS pseudo-class on the panel's containers and the toggle
		// button, so stylesheets can restyle them without replacing nodes.
		final PseudoClass darkBack = PseudoClass.getPseudoClass("dark-background");

		backgroundSelector.pseudoClassStateChanged(darkBack, active);
		tracksContentBox.pseudoClassStateChanged(darkBack, active);
		timeContentBox.pseudoClassStateChanged(darkBack, active);
		cursorsContentBox.pseudoClassStateChanged(darkBack, active);
		acquisitionContentBox.pseudoClassStateChanged(darkBack, active);
		availableDataContentBox.pseudoClassStateChanged(darkBack, active);
	}

	private void buildTracksPane() {

		backgroundSelector = new FXOscilloscopeToggleButton("Dark Background");
		HBox heading = new HBox();

		final Label title = new Label("Tracks:");
		title.setAlignment(Pos.CENTER_LEFT);
		// The title never grows, while the toggle button grows and gets an unbounded max width.
		// The button therefore takes all remaining heading width, and its right alignment pushes
		// its text to the far edge.
		HBox.setHgrow(title, Priority.NEVER);
		title.setMaxWidth(Double.MAX_VALUE);

		backgroundSelector.setAlignment(Pos.CENTER_RIGHT);
		HBox.setHgrow(backgroundSelector, Priority.ALWAYS);
		backgroundSelector.setMaxWidth(Double.MAX_VALUE);

		heading.getChildren().add(title);
		heading.getChildren().add(backgroundSelector);
		heading.setAlignment(Pos.CENTER);

		tracksContentBox.getChildren().add(heading);

	}

	private void buildTimePane() {
		axisBroker.addHorizontalAxesManagersMapChangeListener(horizontalAxesManagersMapChangeListener);
	}

	public MapChangeListener<String, ? super IFXDisplayAxisManager> getVerticalAxesManagersMapChangeListener() {
		return verticalAxesManagersMapChangeListener;
	}

	private void createMapChangeListeners() {
		// On an added entry, creates a control view in the tracks box and re-sorts the box; on a
		// removed entry, takes that manager's view out again.
		verticalAxesManagersMapChangeListener = new MapChangeListener<String, IFXDisplayAxisManager>() {

			@Override
			public void onChanged(Change<? extends String, ? extends IFXDisplayAxisManager> change) {
				if (change.wasAdded()) {
					addAxisManagerControlView(change.getValueAdded(), tracksContentBox.getChildren());

					// sort tracks based on their sorting keys
					sortAxisManagerControlViews();

					// limit the controls pane to its preferred width
					controlsPane.setMaxWidth(Double.NEGATIVE_INFINITY);
				} else if (change.wasRemoved()) {
					removeAxisManagerControlView(change.getValueRemoved(), tracksContentBox.getChildren());
				}
			}
		};

		// Same add and remove handling for horizontal axes, but in the time box and without
		// sorting.
		horizontalAxesManagersMapChangeListener = new MapChangeListener<String, IFXDisplayAxisManager>() {
			@Override
			public void onChanged(Change<? extends String, ? extends IFXDisplayAxisManager> change) {
				if (change.wasAdded()) {
					addAxisManagerControlView(change.getValueAdded(), timeContentBox.getChildren());
				} else if (change.wasRemoved()) {
					removeAxisManagerControlView(change.getValueRemoved(), timeContentBox.getChildren());
				}
			}
		};

	}

	/**
	 * Stores the new view in the manager's own context under its class key before injecting it.
	 * This lets it receive that manager's context values and lets removeAxisManagerControlView
	 * find it later.
	 */
	private void addAxisManagerControlView(IFXDisplayAxisManager manager, ObservableList<Node> parentChildren) {

		final IEclipseContext l_context = manager.getContext();
		final FXAxisManagerControlView axisManagerControlView = new FXAxisManagerControlView();
		l_context.set(FXAxisManagerControlView.class, axisManagerControlView);
		ContextInjectionFactory.inject(axisManagerControlView, l_context);

		parentChildren.add(axisManagerControlView);
	}

	private void removeAxisManagerControlView(IFXDisplayAxisManager manager, ObservableList<Node> parentChildren) {
		final IEclipseContext l_context = manager.getContext();
		// The view is looked up before the key is removed from the context. Uninject runs after
		// the view has left the scene, and the key is cleared last.
		final FXAxisManagerControlView axisManagerControlView = (FXAxisManagerControlView) l_context
				.get(FXAxisManagerControlView.class);

		parentChildren.remove(axisManagerControlView);
		ContextInjectionFactory.uninject(axisManagerControlView, l_context);
		l_context.remove(FXAxisManagerControlView.class);
	}

	private void sortAxisManagerControlViews() {
		// Sorts a copy and then swaps it in with setAll, so the box gets one replace change rather
		// than many moves.
		final ObservableList<Node> workingCollection = FXCollections.observableArrayList(tracksContentBox.getChildren());
		workingCollection.sort((e1, e2) -> {

			// Compares views by sorting key, ignoring case, so "b" and "B" rank together. Any pair
			// involving another node, such as the heading, compares as equal.
			if (e1 instanceof FXAxisManagerControlView && e2 instanceof FXAxisManagerControlView) {
				return ((FXAxisManagerControlView) e1).getAxisManagerSortingKey().toUpperCase()
						.compareTo(((FXAxisManagerControlView) e2).getAxisManagerSortingKey().toUpperCase());
			}
			return 0;
		});
		tracksContentBox.getChildren().setAll(workingCollection);
	}

	private void buildacquisitionPane() {
		acquisitionContentBox.add(new Label("Acquisition:"), 0, 0);

		acquisitionContentBox.setHgap(5);
		acquisitionContentBox.setVgap(5);

		reloadConfigButton = new Button("");

		// One button, two actions chosen by modelAutoRearm at click time. With auto rearm off it
		// opens a project picker and may start a local acquisition; with auto rearm on it asks the
		// device to clear auto rearm.
		reloadConfigButton.setOnAction(event -> {

			if (!modelAutoRearm.getValue()) {

				export = false;
				final IEditorInput input = editorPart.getEditorInput();
				IProject selection = null;
				// The project of the file being edited becomes the preselected row, if the editor
				// input is a workspace file.
				if (input instanceof FileEditorInput) {
					selection = ((FileEditorInput) input).getFile().getProject();
				}

				final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				TableView<IProject> projectSelector = new TableView<IProject>();
				TableColumn<IProject, String> columnProjects = new TableColumn<>("Project Name");
				columnProjects.setCellValueFactory(new PropertyValueFactory<>("name"));

				projectSelector.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
				projectSelector.getColumns().add(columnProjects);
				// Only open projects are offered.
				for (IProject project : projects) {
					if (project.isOpen()) {
						projectSelector.getItems().addAll(project);
					}
				}

				projectSelector.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

				if (selection != null) {
					projectSelector.getSelectionModel().select(selection);
				}

				// The dialog is application-modal, undecorated, always on top and owned by the
				// window holding the clicked button. showAndWait below blocks this handler until
				// it closes.
				final Stage dialog = new Stage();
				dialog.initModality(Modality.APPLICATION_MODAL);
				final Node node = (Node) event.getSource();
				Window window = node.getScene().getWindow();
				dialog.initOwner(window);

				HBox buttons = new HBox();
				Button okButton = new Button("OK");
				Button cancelButton = new Button("Cancel");
				buttons.getChildren().addAll(okButton, cancelButton);

				HBox.setHgrow(okButton, Priority.ALWAYS);
				HBox.setHgrow(cancelButton, Priority.ALWAYS);
				HBox.setMargin(okButton, new Insets(2, 2, 2, 2));
				HBox.setMargin(cancelButton, new Insets(2, 2, 2, 2));

				okButton.setOnAction(evOkButton -> {
					export = true;
					dialog.close();
				});

				// OK stays disabled while no cell is selected, so it can only close the dialog
				// with a project chosen.
				okButton.disableProperty().bind(Bindings.createBooleanBinding(
						() -> projectSelector.getSelectionModel().getSelectedCells().isEmpty(),
						projectSelector.getSelectionModel().getSelectedCells()));

				// Cancel closes the dialog without setting export, so no acquisition is started.
				cancelButton.setOnAction(evOkButton -> {
					dialog.close();
				});

				buttons.setAlignment(Pos.CENTER);

				VBox dialogVbox = new VBox(20);

				Label description = new Label("Please select project where to load Oscilloscope configuration");
				dialogVbox.getChildren().add(description);
				dialogVbox.getChildren().add(projectSelector);
				dialogVbox.getChildren().add(buttons);
				dialogVbox.setAlignment(Pos.CENTER);

				VBox.setMargin(description, new Insets(2, 2, 2, 2));
				VBox.setMargin(projectSelector, new Insets(2, 2, 2, 2));

				Scene dialogScene = new Scene(dialogVbox, 400, 200);
				dialog.setAlwaysOnTop(true);
				dialog.initStyle(StageStyle.UNDECORATED);
				dialog.setScene(dialogScene);
				dialog.showAndWait();
				// The selection is read after the dialog has closed. A new acquisition is set up
				// only if OK was pressed and a project is still selected.
				selection = projectSelector.getSelectionModel().getSelectedItem();

				if (export && selection != null) {
					mainController.setupNewLocalAcquisition(selection);
				}
			} else {
				requestAutoRearmClear();
			}

			event.consume();
		});

		Button newAcquisitionButton = new Button("New Acquisition...");
		newAcquisitionButton.setOnAction(event -> {
			event.consume();
		});

		// Grid layout: row 0 holds the heading, row 1 the reload button, row 2 the "Status:" label
		// in column 0 and its value in column 1.
		acquisitionContentBox.add(reloadConfigButton, 0, 1);

		acquisitionContentBox.add(new Label("Status:"), 0, 2);
		statusValueLabel = new Label();
		acquisitionContentBox.add(statusValueLabel, 1, 2);

		final ObservableList<Node> list = acquisitionContentBox.getChildren();
		// Left-aligns column 0 and right-aligns column 1, so the status value sits at the right
		// edge. Every child here was placed with add(col, row), so each has a column index.
		for (final Node child : list) {
			// set alignments for both columns
			final int column = GridPane.getColumnIndex(child);

			// left
			if (column == 0) {
				GridPane.setHalignment(child, HPos.LEFT);
			}
			// right
			else if (column == 1) {
				GridPane.setHalignment(child, HPos.RIGHT);
			}

			GridPane.setHgrow(child, Priority.ALWAYS);
		}
	}

	private void buildCursorPane() {
		// Two-by-two grid of cursor buttons under a heading. Each button has an unbounded max size
		// so it fills its cell, and each action calls straight into cursorsManager.
		cursorsContentBox.add(new Label("Cursors:"), 0, 0);

		final Button addVerticalCursorButton = new Button("Add Vertical Cursor");
		addVerticalCursorButton.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		addVerticalCursorButton.setOnAction(event -> {
			cursorsManager.addVerticalCursor();
			event.consume();
		});

		final Button addHorizontalCursorButton = new Button("Add Horizontal Cursor");
		addHorizontalCursorButton.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		addHorizontalCursorButton.setOnAction(event -> {
			cursorsManager.addHorizontalCursor();
			event.consume();
		});

		final Button removeCursorButton = new Button("Remove Cursor");
		removeCursorButton.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		removeCursorButton.setOnAction(event -> {
			cursorsManager.removeCursor();
			event.consume();
		});

		// "Remove Cursor" is enabled only while the cursor manager reports a selected cursor.
		removeCursorButton.disableProperty().bind(cursorsManager.isCursorSelected().not());

		final Button removeAllCursorsButton = new Button("Remove All");
		removeAllCursorsButton.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		removeAllCursorsButton.setOnAction(event -> {
			cursorsManager.removeAllCursors();
			event.consume();
		});

		cursorsContentBox.add(addVerticalCursorButton, 0, 1);
		cursorsContentBox.add(addHorizontalCursorButton, 1, 1);
		cursorsContentBox.add(removeCursorButton, 0, 2);
		cursorsContentBox.add(removeAllCursorsButton, 1, 2);

		// Both columns grow and fill the available width, with column 0 aligned left and column 1
		// aligned right.
		for (int colIndex = 0; colIndex < 2; colIndex++) {
			final ColumnConstraints cc = new ColumnConstraints();
			cc.setHgrow(Priority.ALWAYS);
			cc.setFillWidth(true);
			cc.setHalignment(colIndex == 0 ? HPos.LEFT : HPos.RIGHT);
			cursorsContentBox.getColumnConstraints().add(cc);
		}
	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_STATUS_BROKER_CONNECTED(
			@EventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/WAVEFORMS_GUI") org.osgi.service.event.Event event) {

		// Events for other configurations share this topic, so the event is dropped unless its
		// CONFIG_DATA_URI matches this editor's config file.
		URI eventURI = (URI) event.getProperty("CONFIG_DATA_URI");
		if (eventURI != null && eventURI.equals(mainController.getConfigFileURI())) {

			// Each property is applied only when present with the expected type. Setting
			// connectionState and modelAutoRearm fires the listeners from postConstruct, which
			// update the label and button later on the JavaFX thread.
			Object connectionState = event.getProperty("CONNECTION_STATE");
			if (connectionState != null && connectionState instanceof ERemoteDeviceOscilloConfigState) {
				this.connectionState.setValue((ERemoteDeviceOscilloConfigState) connectionState);
			}

			Object autoRearm = event.getProperty("AUTO_REARM");
			if (autoRearm != null && autoRearm instanceof Boolean) {
				this.modelAutoRearm.setValue((Boolean) autoRearm);
			}

		}
	}

	public void requestConfigStatus() {
		// Posts a request carrying this editor's config URI, the same key the topic handler above
		// matches on; postEvent delivers it asynchronously and returns at once.
		final Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("CONFIG_DATA_URI", mainController.getConfigFileURI());
		eventBroker.postEvent(new org.osgi.service.event.Event(
				"REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/WAVEFORMS_GUI_UPDATE_REQ", (Map<String, ?>) eventContent));
	}

	/**
	 * Used by the reload button while auto rearm is on, and sent with the same URI key so the
	 * request can be matched to this configuration.
	 */
	public void requestAutoRearmClear() {
		final Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("CONFIG_DATA_URI", mainController.getConfigFileURI());
		eventBroker.postEvent(new org.osgi.service.event.Event(
				"REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/WAVEFORMS_GUI_CLEAR_AUTO_REARM", (Map<String, ?>) eventContent));
	}
}
