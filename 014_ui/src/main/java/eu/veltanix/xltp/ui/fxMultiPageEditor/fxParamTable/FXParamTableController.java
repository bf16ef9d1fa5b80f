package eu.veltanix.xltp.ui.fxMultiPageEditor.fxParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageController;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;
import eu.veltanix.xltp.ui.fxParamTableXML.FxXmlRootNode;
import eu.veltanix.xltp.ui.fxParamTableXML.FxXmlVariableDefinition;
import eu.veltanix.xltp.ui.fxParamTableXML.IFxParamTableEditorTreeNode;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeSortMode;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.osgi.service.event.Event;

/**
 * This class represents the ui controller of the parameter table.
 * It hosts the listeners of various elements (buttons in particular) and
 * it builds the param Table tree.
 * It synchronizes the param table period with the toggle button settings and viceversa (with the assumption that
 * only one of the buttons can be active at anytime).
 */
public class FXParamTableController extends AbstractFXController {
	private IRemoteDeviceImageController remoteController;

	// main area
	@FXML
	private TreeTableView<IFxParamTableEditorTreeNode> paramTableTreeView;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> nameColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> currentValueColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> copyToRemoteColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> copyToSetupColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> typeColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> defaultValueColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> descriptionColumn;
	@FXML
	private TreeTableColumn<IFxParamTableEditorTreeNode, String> setupValueColumn;

	// left toolbar
	@FXML
	private ToggleButton fullTableButton;

	// right toolbar
	@FXML
	private ToggleGroup timeSelectionToggleGroup;
	@FXML
	private ToggleButton refreshDisabledButton;
	@FXML
	private ToggleButton refresh1secButton;
	@FXML
	private ToggleButton refresh05secButton;
	@FXML
	private ToggleButton refresh01secButton;
	@FXML
	private ToggleButton refreshContinueButton;

	@FXML
	private Button writeAllButton;

	@FXML
	private Button readAllButton;

	@FXML
	private Button selectAllButton;

	// store on remote button
	@FXML
	private Button storeOnRemoteButton;

	// context menu
	@FXML
	private ContextMenu paramTableContextMenu;
	@FXML
	private MenuItem readSelectedCM;
	@FXML
	private MenuItem writeSelectedCM;
	@FXML
	private MenuItem restoreDefaultCM;

	@Inject
	private IRemoteDeviceImageManager remoteDevicesPool;

	// tree
	private TreeItem<IFxParamTableEditorTreeNode> fxTreeRootNode;

	/**
	 * param table files service
	 */
	@Inject
	private IParamTableFilesService paramTableFilesService;

	@Inject
	private IEclipseContext context;
	
	private Timeline pendingStoreFlasher;
	private Timeline successStoreFlasher;
	private Timeline failedStoreFlasher;

	// Define the pseudo-class
    private static final PseudoClass pendingStore = PseudoClass.getPseudoClass("pending-store");
    private static final PseudoClass successStore = PseudoClass.getPseudoClass("success-store");
    private static final PseudoClass failedStore = PseudoClass.getPseudoClass("failed-store");

    private static final PseudoClass selected = PseudoClass.getPseudoClass("selected");

    /**
     * CONTROL_ANY means the Control key may be up or down, so this combination matches the C key
     * whether or not Control is held.
     */
    private final KeyCodeCombination keyCodeCopy = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_ANY);
	private Set<KeyCode> deselectingCharacters;

	private TreeTableCell<IFxParamTableEditorTreeNode, String> selectedNodeForCopyToClipboard;

    /**
     * Bound to the root node's read-only property, so every control bound to it is disabled while
     * the table is read-only.
     */
    private BooleanProperty disableButtons = new SimpleBooleanProperty(); // bind this property to the enabling of buttons etc 

	/** used to synchronize node to copy */
	private Object nodeToCopySemaphore = new Object();

	public FXParamTableController() {
		super();

		// Navigation, expand/collapse (+/-) and Escape keys clear the copy highlight, since the
		// highlighted cell may no longer be the one the user looks at.
		deselectingCharacters = new HashSet<>();
		deselectingCharacters.add(KeyCode.ADD);
		deselectingCharacters.add(KeyCode.SUBTRACT);
		deselectingCharacters.add(KeyCode.ESCAPE);
		deselectingCharacters.add(KeyCode.UP);
		deselectingCharacters.add(KeyCode.KP_UP);
		deselectingCharacters.add(KeyCode.DOWN);
		deselectingCharacters.add(KeyCode.KP_DOWN);
		deselectingCharacters.add(KeyCode.LEFT);
		deselectingCharacters.add(KeyCode.KP_LEFT);
		deselectingCharacters.add(KeyCode.RIGHT);
		deselectingCharacters.add(KeyCode.KP_RIGHT);
	}

	public void initialize() {
		paramTableTreeView.setId("paramTable");
		paramTableTreeView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		paramTableTreeView.setShowRoot(false);
		paramTableTreeView.setEditable(true);
		paramTableTreeView.setCacheHint(CacheHint.SPEED);
		paramTableTreeView.setCache(true);
		paramTableTreeView.setSortMode(TreeSortMode.ONLY_FIRST_LEVEL);

		paramTableTreeView.setOnMousePressed(new EventHandler<MouseEvent>() {

			@SuppressWarnings("unchecked")
			@Override
			public void handle(MouseEvent mouseEvent) {
				if (mouseEvent.getButton() == MouseButton.PRIMARY) {
					if (mouseEvent.getClickCount() == 1) {
						// The picked node may be the cell itself or its text or graphic child. In
						// the second case the parent cell is used.
						PickResult pick = mouseEvent.getPickResult();
						Node node = pick.getIntersectedNode();
						if (node instanceof FXParamTableTreeCell) {
							changeNodeForCopyToClipboard((TreeTableCell<IFxParamTableEditorTreeNode, String>) node);
						} else if (node instanceof TreeTableCell) {
							changeNodeForCopyToClipboard((TreeTableCell<IFxParamTableEditorTreeNode, String>) node);
						} else if (node.getParent() instanceof TreeTableCell) {
							changeNodeForCopyToClipboard((TreeTableCell<IFxParamTableEditorTreeNode, String>) node.getParent());
						}
					} else if (mouseEvent.getClickCount() == 2) {
						// A double click clears the copy highlight.
						resetHighlightCopyToClipboardNode();
					}
				}
			}
		});

		paramTableTreeView.setOnKeyPressed(event -> {
			if (selectedNodeForCopyToClipboard != null) {
				if (keyCodeCopy.match(event)) {
					ClipboardContent clipboardContent = new ClipboardContent();
					// Copying also clears the highlight and the stored cell, so each highlight can
					// be copied once; a second press copies nothing until a cell is clicked again.
					clipboardContent.putString(retrieveSelectedNodeContent());
					Clipboard.getSystemClipboard().setContent(clipboardContent);
				} else if (deselectingCharacters.contains(event.getCode())) {
					resetHighlightCopyToClipboardNode();
				}
			}
		});

		// Expanding or collapsing rows re-assigns cells to other items, so the highlighted cell
		// may now show another row. Clearing is deferred with runLater until after the current
		// event has been handled.
		paramTableTreeView.expandedItemCountProperty().addListener(e -> Platform.runLater(new Runnable() {

			@Override
			public void run() {
				resetHighlightCopyToClipboardNode();
			}
		}));

		initializeFullTableButton();
		initializeTimeSelection();
		createCopyToRemoteColumnContent();
		createCopyToSetupColumnContent();
		createSetupValueColumnContent();
		initializeWriteAllButton();
		initializeReadAllButton();
		initializeSelectAllButton();
		initializeContextMenu();
		initializeStoreOnRemoteButton();
		initializeKeyboardListener();
	}

	@Override
	public void setTabSelection(boolean isTabSelected) {
		// super is called first; sendVisibilityEvent then combines its argument with
		// isTabSelected.
		super.setTabSelection(isTabSelected);
		sendVisibilityEvent(isTabSelected);
	}

	/**
	 * Returns null when no cell is highlighted. Otherwise returns the cell's text and clears the
	 * highlight.
	 */
	private String retrieveSelectedNodeContent() {
		String result = null;
		synchronized (nodeToCopySemaphore) {
			if (selectedNodeForCopyToClipboard != null) {
				result = selectedNodeForCopyToClipboard.getText();
				selectedNodeForCopyToClipboard.pseudoClassStateChanged(selected, false);
				selectedNodeForCopyToClipboard = null;
			}
		}
		return result;
	}

	/**
	 * At most one cell carries the "selected" pseudo-class: the previous one is cleared before the
	 * new one is set. The node must not be null.
	 */
	private void changeNodeForCopyToClipboard(TreeTableCell<IFxParamTableEditorTreeNode, String> node) {
		synchronized (nodeToCopySemaphore) {
			if (selectedNodeForCopyToClipboard != null) {
				selectedNodeForCopyToClipboard.pseudoClassStateChanged(selected, false);
			}
			selectedNodeForCopyToClipboard = node;
			selectedNodeForCopyToClipboard.pseudoClassStateChanged(selected, true);
		}
	}

	private void resetHighlightCopyToClipboardNode() {
		synchronized (nodeToCopySemaphore) {
			if (selectedNodeForCopyToClipboard != null) {
				selectedNodeForCopyToClipboard.pseudoClassStateChanged(selected, false);
				selectedNodeForCopyToClipboard = null;
			}
		}
	}

	@PostConstruct
	public void postConstruct() {
		initializeRemoteController();
	}

	@PreDestroy
	public void predestroy() {
		ContextInjectionFactory.uninject(remoteController, context);
		remoteController = null;
	}

	/**
	 * The previous controller is uninjected before it is replaced, so only the current one stays
	 * injected from this context. Needs project to be set before it runs.
	 */
	public void initializeRemoteController() {
		if (remoteController != null) {
			ContextInjectionFactory.uninject(remoteController, context);
			remoteController = null;
		}
		remoteController = remoteDevicesPool.getRemoteDeviceImageController(project);
		ContextInjectionFactory.inject(remoteController, context);
	}

	/**
	 * Rebuilds the tree shown in the table from the current data model of the remote controller.
	 */
	public void updateFXParamTableContent() {

		try {
			if (fxTreeRootNode != null) {
				fxTreeRootNode.getValue().detachFromDataModel();
				// Unbinding must come before the set() below: JavaFX throws when set() is called
				// on a bound property, so a second rebuild would fail without it.
				disableButtons.unbind();
				setRootNode(null);
			}
			fxTreeRootNode = buildParamTableTree(remoteController.getXmlRootNode());
			disableButtons.set(fxTreeRootNode.getValue().readOnlyProperty().get());
			disableButtons.bind(fxTreeRootNode.getValue().readOnlyProperty());
			setRootNode(fxTreeRootNode);
			// Selecting the toggle fires the toggle group listener, so unless the table is
			// read-only this re-sends CHANGE_AUTO_REFRESH with the period just read from the
			// controller.
			syncRefreshButton();
			// Called last, only after the new root is installed and the refresh toggle matches the
			// controller's period.
			remoteController.notifyGUIInSync();
		} catch (NoSuchMethodException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			Logger.getGlobal().severe("updateFXParamTableContent: NoSuchMethodException exception");
		} catch (ConcurrentModificationException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			Logger.getGlobal().severe("updateFXParamTableContent: ConcurrentModificationException exception");
		}

	}

	private TreeItem<IFxParamTableEditorTreeNode> buildParamTableTree(IXmlRootNode rootNode)
			throws NoSuchMethodException, ConcurrentModificationException {
		// Set before any child is injected, so injected nodes that ask the context for
		// IXmlRootNode get this root.
		context.set(IXmlRootNode.class, rootNode);
		FxXmlRootNode fxRootNode = new FxXmlRootNode(rootNode);
		TreeItem<IFxParamTableEditorTreeNode> result = new TreeItem<>(fxRootNode);
		for (IXmlVariableDefinition variable : rootNode.getDefinedVariables()) {
			// A NoSuchMethodException is caught per top-level variable: only that variable's
			// subtree is left out, and the rest of the table is still built.
			try {
				addTreeChild(result.getChildren(), variable);
			} catch (NoSuchMethodException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}

		return result;
	}

	/**
	 * This method builds the tree RECURSIVELY using the XmlRootNode
	 *
	 * @param childrenList
	 * @param variable
	 * @throws NoSuchMethodException
	 */
	private void addTreeChild(ObservableList<TreeItem<IFxParamTableEditorTreeNode>> childrenList, IXmlVariableDefinition variable)
			throws NoSuchMethodException {
		// Top-level variables come as IXmlVariableDefinition and are wrapped here. Deeper levels
		// are already FxXmlVariableDefinition and go through the other overload.
		FxXmlVariableDefinition currentChild = new FxXmlVariableDefinition(variable);
		ContextInjectionFactory.inject(currentChild, context);
		TreeItem<IFxParamTableEditorTreeNode> treeElement = new TreeItem<>(currentChild);
		// A negative remote index marks a folder; only folders are recursed into. The whole
		// subtree is built before the item is appended to its parent's list.
		if (variable.getRemoteIndex() < 0) {
			// node without remote index descibes a folder, so I must add sub-elements
			for (FxXmlVariableDefinition childChannel : currentChild.definedVariablesProperty()) {
				addTreeChild(treeElement.getChildren(), childChannel);
			}
		}
		childrenList.add(treeElement);
	}

	/**
	 * This method builds the tree RECURSIVELY using FxXmlVariableDefinition
	 *
	 * @param childrenList
	 * @param variable
	 * @throws NoSuchMethodException
	 */
	private void addTreeChild(ObservableList<TreeItem<IFxParamTableEditorTreeNode>> childrenList,
			FxXmlVariableDefinition variable) throws NoSuchMethodException {
		ContextInjectionFactory.inject(variable, context);
		TreeItem<IFxParamTableEditorTreeNode> treeElement = new TreeItem<>(variable);
		if (variable.remoteIndexProperty().get() < 0) {
			// node without remote index describes a folder, so I must add sub-elements
			for (FxXmlVariableDefinition childChannel : variable.definedVariablesProperty()) {
				addTreeChild(treeElement.getChildren(), childChannel);
			}
		}
		childrenList.add(treeElement);
	}

	/**
	 * The method is used to sync the buttons to the selected model refresh action. (ie the case not done by the controller)
	 */
	private void syncRefreshButton() {
		// Matches the controller period against the toggles' user data (0, 100, 500, 1000). Any
		// other period, e.g. 250 or -1, shows the disabled toggle. Needs initializeTimeSelection
		// to have run first, or the casts below fail.
		long updatePeriod = remoteController.getUpdatePeriod();

		// the button whose period matches is selected, otherwise refresh is shown as disabled
		ToggleButton selected = refreshDisabledButton;

		if (((Long) refreshContinueButton.getUserData()).longValue() == updatePeriod) {
			selected = refreshContinueButton;
		} else if (((Long) refresh01secButton.getUserData()).longValue() == updatePeriod) {
			selected = refresh01secButton;
		} else if (((Long) refresh05secButton.getUserData()).longValue() == updatePeriod) {
			selected = refresh05secButton;
		} else if (((Long) refresh1secButton.getUserData()).longValue() == updatePeriod) {
			selected = refresh1secButton;
		}

		selected.requestFocus();
		timeSelectionToggleGroup.selectToggle(selected);
	}

	private void initializeStoreOnRemoteButton() {
		storeOnRemoteButton.disableProperty().bind(disableButtons);
		storeOnRemoteButton.setId("StoreOnRemoteButton");
		storeOnRemoteButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				pendingStoreFlasher.play();
				remoteController.addNewRequest(ERemoteImageControllerRequestsKind.STORE_ON_REMOTE, 0, null, false, null, null);
			}
		});

		// Blinks the pending state every 0.2 s until a STORE_RESULT event for this project stops
		// it.
		pendingStoreFlasher = new Timeline(
				new KeyFrame(Duration.seconds(0), e -> {
					storeOnRemoteButton.pseudoClassStateChanged(pendingStore, true);
				}),
				new KeyFrame(Duration.seconds(0.2), e -> {
					storeOnRemoteButton.pseudoClassStateChanged(pendingStore, false);
				}));
		pendingStoreFlasher.setCycleCount(Timeline.INDEFINITE);

		// Success and failure each show their pseudo-class once, for 5 seconds.
		successStoreFlasher = new Timeline(
				new KeyFrame(Duration.seconds(0), e -> {
					storeOnRemoteButton.pseudoClassStateChanged(successStore, true);
				}),
				new KeyFrame(Duration.seconds(5), e -> {
					storeOnRemoteButton.pseudoClassStateChanged(successStore, false);
				}));
		successStoreFlasher.setCycleCount(1);

		failedStoreFlasher = new Timeline(
				new KeyFrame(Duration.seconds(0), e -> {
					storeOnRemoteButton.pseudoClassStateChanged(failedStore, true);
				}),
				new KeyFrame(Duration.seconds(5), e -> {
					storeOnRemoteButton.pseudoClassStateChanged(failedStore, false);
				}));
		failedStoreFlasher.setCycleCount(1);		
	}

	private void initializeContextMenu() {
		readSelectedCM.disableProperty().bind(disableButtons);
		readSelectedCM.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// One request per selected item, folders included.
				for (TreeItem<IFxParamTableEditorTreeNode> item : paramTableTreeView.getSelectionModel().getSelectedItems()) {
					requestCopyToSetup(item.getValue());
				}
			}

		});
		writeSelectedCM.disableProperty().bind(disableButtons);
		writeSelectedCM.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				for (TreeItem<IFxParamTableEditorTreeNode> item : paramTableTreeView.getSelectionModel().getSelectedItems()) {
					requestCopyToRemote(item.getValue());
				}
			}

		});
		restoreDefaultCM.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				for (TreeItem<IFxParamTableEditorTreeNode> item : paramTableTreeView.getSelectionModel().getSelectedItems()) {
					requestRestoreDefaultToSetup(item.getValue());
				}
			}

		});

		paramTableContextMenu.setAutoHide(true);
		// Focus is taken on show so that losing it later triggers the listener below, which hides
		// the menu.
		paramTableContextMenu.setOnShown(e -> paramTableContextMenu.requestFocus());

		paramTableContextMenu.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			if (paramTableContextMenu.isShowing() && !newValue) {
				paramTableContextMenu.hide();
			}
		});

	}

	private void initializeSelectAllButton() {
		selectAllButton.disableProperty().bind(disableButtons);
		selectAllButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Acts as a toggle: any selection is cleared, otherwise every row is selected.
				if (paramTableTreeView.getSelectionModel().getSelectedCells().size() > 0) {
					paramTableTreeView.getSelectionModel().clearSelection();
				} else {
					paramTableTreeView.getSelectionModel().selectAll();
				}

			}
		});
	}

	private void initializeReadAllButton() {
		readAllButton.disableProperty().bind(disableButtons);
		readAllButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// -1 is the index used for whole-table requests.
				remoteController.addNewRequest(ERemoteImageControllerRequestsKind.COPY_ALL_NODES_TO_SETUP, -1, null, false, null, null);
			}
		});
	}

	private void initializeWriteAllButton() {
		writeAllButton.disableProperty().bind(disableButtons);
		writeAllButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				remoteController.addNewRequest(ERemoteImageControllerRequestsKind.COPY_ALL_NODES_TO_REMOTE, -1, null, false, null, null);
			}
		});

	}

	private void initializeFullTableButton() {
		// Bidirectional, so both columns' visibility follows the full-table toggle; they start
		// hidden.
		typeColumn.visibleProperty().bindBidirectional(fullTableButton.selectedProperty());
		defaultValueColumn.visibleProperty().bindBidirectional(fullTableButton.selectedProperty());
		fullTableButton.setSelected(false);
	}

	private void initializeTimeSelection() {
		// Periods in milliseconds, going by the button names: -1 disables refresh, 0 refreshes
		// continuously.
		refreshDisabledButton.setUserData(Long.valueOf(-1));
		refresh1secButton.setUserData(Long.valueOf(1000));
		refresh05secButton.setUserData(Long.valueOf(500));
		refresh01secButton.setUserData(Long.valueOf(100));
		refreshContinueButton.setUserData(Long.valueOf(0));

		refreshDisabledButton.disableProperty().bind(disableButtons);
		refresh1secButton.disableProperty().bind(disableButtons);
		refresh05secButton.disableProperty().bind(disableButtons);
		refresh01secButton.disableProperty().bind(disableButtons);
		refreshContinueButton.disableProperty().bind(disableButtons);

		timeSelectionToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// No request while read-only. A null newValue comes from clicking the already
				// selected toggle, which deselects it in a ToggleGroup; that case is ignored.
				if (!disableButtons.get() && newValue != null) {
					remoteController.addNewRequest(ERemoteImageControllerRequestsKind.CHANGE_AUTO_REFRESH, -1, newValue.getUserData(), false, null, null);
				}
			}
		});
	}

	/**
	 * @param rootNode the rootNode to set
	 */
	public void setRootNode(TreeItem<IFxParamTableEditorTreeNode> rootNode) {
		// refresh() makes every visible cell recompute its content for the new root.
		paramTableTreeView.setRoot(rootNode);
		// Update all the cells again
		paramTableTreeView.refresh();
	}

	/**
	 * Use the special cell-factory for copyToremote column.
	 * Basically create a Button in the cell for all and only the correct node
	 */
	private void createCopyToRemoteColumnContent() {
		// The call method is used at the end of initialization, when the graphic compenents are defined.
		// At that time, the default constructor of TreeTableCell has been called and the cell already exists.
		// The cell is then used to be filled with the content
		Callback<TreeTableColumn<IFxParamTableEditorTreeNode, String>, TreeTableCell<IFxParamTableEditorTreeNode, String>> callback = new Callback<TreeTableColumn<IFxParamTableEditorTreeNode, String>, TreeTableCell<IFxParamTableEditorTreeNode, String>>() {
			@Override
			public TreeTableCell<IFxParamTableEditorTreeNode, String> call(TreeTableColumn<IFxParamTableEditorTreeNode, String> param) {
				TreeTableCell<IFxParamTableEditorTreeNode, String> result = new TreeTableCell<IFxParamTableEditorTreeNode, String>() {

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						// Cells are reused, so an empty cell drops the binding and is re-enabled.
						// Otherwise it would stay disabled from the row it showed before.
						if (isEmpty()) {
							setGraphic(null);
							setText(null);
							disableProperty().unbind(); // to release the binding to disableButtons property
							disableProperty().set(false);
						} else {
							// bind() replaces any earlier binding, so binding again on every
							// update is harmless.
							disableProperty().bind(disableButtons);
							Button btn = null;
							IFxParamTableEditorTreeNode sourceNode = (IFxParamTableEditorTreeNode) getTreeTableView().getTreeItem(getIndex()).getValue();
							if (sourceNode instanceof IFxParamTableEditorTreeNode) {
								// An empty string is shown as plain text; any other value becomes
								// the button label.
								if (!item.equals("")) {
									setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
									setText(null);
									btn = new Button(item);
									btn.setOnAction(event -> {
										// The node is looked up when the button is clicked, not
										// captured when the cell is filled, because the cell is
										// reused for other rows as the table scrolls.
										IFxParamTableEditorTreeNode selectedNode = (IFxParamTableEditorTreeNode) getTreeTableView()
												.getTreeItem(getIndex())
												.getValue();
										requestCopyToRemote(selectedNode);
									});
									setGraphic(btn);
									setAlignment(Pos.CENTER);
								} else {
									setContentDisplay(ContentDisplay.TEXT_ONLY);
									setGraphic(null);
									setText(item);
								}
							}
						}
					}
				};
				return result;
			}
		};

		copyToRemoteColumn.setCellFactory(callback);
	}

	/**
	 * Manage the event to write the selected node to the remote device
	 *
	 * @param selectedNode the selected node. Can be null
	 */
	private void requestCopyToRemote(IFxParamTableEditorTreeNode selectedNode) {
		if (selectedNode != null) {
			remoteController.addNewRequest(ERemoteImageControllerRequestsKind.COPY_VALUE_TO_REMOTE, selectedNode.remoteIndexProperty().get(), null, false,
					null, selectedNode.getBean());
		}
	}

	/**
	 * Manage the event to restore default for the selected node to the setup
	 *
	 * @param selectedNode the selected node. Can be null
	 */
	private void requestRestoreDefaultToSetup(IFxParamTableEditorTreeNode selectedNode) {
		if (selectedNode != null) {
			remoteController.addNewRequest(ERemoteImageControllerRequestsKind.RESTORE_DEFAULT_TO_SETUP, selectedNode.remoteIndexProperty().get(), selectedNode.defaultValueProperty().get(),
					false, null, selectedNode.getBean());
		}
	}

	/**
	 * Manage the event to copy the value from the remote device to the setup.
	 *
	 * @param selectedNode the selected node. Can be null
	 */
	private void requestCopyToSetup(IFxParamTableEditorTreeNode selectedNode) {
		if (selectedNode != null) {
			remoteController.addNewRequest(ERemoteImageControllerRequestsKind.COPY_VALUE_TO_SETUP, selectedNode.remoteIndexProperty().get(), null, false, null,
					selectedNode.getBean());
		}
	}

	/**
	 * Make a new request to the remote
	 *
	 * @param remoteIndex
	 * @param rowNumber
	 * @param isNowVisible
	 */
	private void sendVisibilityEvent(int remoteIndex, int rowNumber, boolean isNowVisible) {
		// Single-entry map from remote index to the table row shown.
		Map<Integer, Integer> mapping = new HashMap<>();
		mapping.put(remoteIndex, rowNumber);
		remoteController.addNewRequest(ERemoteImageControllerRequestsKind.VISIBILITY_LIST_CHANGE, remoteIndex, mapping, isNowVisible, null, null);
	}

	/**
	 * Use the special cell-factory for copyToSetup column.
	 * Basically create a Button in the cell for all and only the correct node
	 */
	private void createCopyToSetupColumnContent() {
		// The call method is used at the end of initialization, when the graphic components are defined.
		// At that time, the default constructor of TreeTableCell has been called and the cell already exists.
		// The cell is then used to be filled with the content
		Callback<TreeTableColumn<IFxParamTableEditorTreeNode, String>, TreeTableCell<IFxParamTableEditorTreeNode, String>> callback = new Callback<TreeTableColumn<IFxParamTableEditorTreeNode, String>, TreeTableCell<IFxParamTableEditorTreeNode, String>>() {
			@Override
			public TreeTableCell<IFxParamTableEditorTreeNode, String> call(TreeTableColumn<IFxParamTableEditorTreeNode, String> param) {
				TreeTableCell<IFxParamTableEditorTreeNode, String> result = new TreeTableCell<IFxParamTableEditorTreeNode, String>() {

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (isEmpty()) {
							setGraphic(null);
							setText(null);
							disableProperty().unbind(); // to release the binding to disableButtons property
							disableProperty().set(false);
						} else {
							disableProperty().bind(disableButtons);
							Button btn = new Button(item);

							btn.setOnAction(event -> {
								IFxParamTableEditorTreeNode selectedNode = (IFxParamTableEditorTreeNode) getTreeTableView().getTreeItem(getIndex()).getValue();
								requestCopyToSetup(selectedNode);
							});
							setGraphic(btn);
							setAlignment(Pos.CENTER);

							//checks if it will be displayed by the GUI
							//if yes, I send an event signalling that a row is visible
							//otherwise I wait until the row will become visible
							//to send the visibility change event
							Bounds paramTableBounds = paramTableTreeView.getLayoutBounds();
							Bounds buttonBounds = btn.getLayoutBounds();
							// The visibility event is sent only for non-folder rows whose button
							// bounds fall inside the table's layout bounds.
							if (paramTableBounds.contains(buttonBounds)) {
								TreeItem<IFxParamTableEditorTreeNode> treeItem = getTreeTableView().getTreeItem(getIndex());
								IFxParamTableEditorTreeNode selectedNode = treeItem.getValue();
								int remoteIndex = selectedNode.remoteIndexProperty().get();
								if (remoteIndex >= 0) {
									int rowNumber = paramTableTreeView.getRow(treeItem);
									sendVisibilityEvent(remoteIndex, rowNumber, true);
								}
							}
						}
					}
				};

				// When a cell moves to another row, the old row's item is reported as hidden and
				// the new row's item changes and visibility changes are reported. Only non-folder
				// nodes (remote index >= 0) are reported.
				result.tableRowProperty().addListener(
						(rowObservable, oldRow, newRow) -> {
							// when the row bound to this cell changes, the visibility of the shown nodes is sent to the remote
							ChangeListener<IFxParamTableEditorTreeNode> changeNodeListener = new ChangeListener<IFxParamTableEditorTreeNode>() {

								@Override
								public void changed(ObservableValue<? extends IFxParamTableEditorTreeNode> observable, IFxParamTableEditorTreeNode oldValue,
										IFxParamTableEditorTreeNode newValue) {
									int rowIndex = newRow.getIndex();
									if (oldValue != null && oldValue.remoteIndexProperty().get() >= 0) {
										sendVisibilityEvent(oldValue.remoteIndexProperty().get(), rowIndex, false);
									}
									if (newValue != null && newValue.remoteIndexProperty().get() >= 0) {
										sendVisibilityEvent(newValue.remoteIndexProperty().get(), rowIndex, true);
									}
								}
							};

							if (oldRow != null) {
								IFxParamTableEditorTreeNode node = oldRow.itemProperty().getValue();
								if (node != null && node.remoteIndexProperty().get() >= 0) {
									sendVisibilityEvent(node.remoteIndexProperty().get(), oldRow.getIndex(), false);
								}
								oldRow.itemProperty().removeListener(changeNodeListener);
							}

							if (newRow != null) {
								newRow.itemProperty().addListener(changeNodeListener);

								// notifies the remote when the row is shown or hidden
								ChangeListener<Boolean> visibleListener = new ChangeListener<Boolean>() {
									@Override
									public void changed(ObservableValue<? extends Boolean> visibleObservable, Boolean oldVisibility, Boolean newVisibility) {
										int rowIndex = newRow.getIndex();
										// A negative index means the row is not bound to any tree
										// row, so nothing is sent.
										if (rowIndex >= 0) {
											IFxParamTableEditorTreeNode node = (IFxParamTableEditorTreeNode) newRow.getItem();
											if (node != null && node.remoteIndexProperty().get() >= 0) {
												sendVisibilityEvent(node.remoteIndexProperty().get(), rowIndex, newVisibility.booleanValue());
											}
										}
									}
								};

								newRow.visibleProperty().addListener(visibleListener);
							}
						});
				return result;
			}

		};
		copyToSetupColumn.setCellFactory(callback);
		// Editable only while the root is not read-only.
		copyToSetupColumn.editableProperty().bind(disableButtons.not());
	}

	/**
	 * JavaFX table cell is built using the Pattern Flyweight to preserve memory on
	 * the graphic elements.
	 * The cells are redefined every time to show the content on screen.
	 * In this case each cell is a FXParamTableTreeCell bound to the remote controller
	 */
	private void createSetupValueColumnContent() {
		// The call method is used at the end of initialization, when the graphic components are defined.
		// At that time, the default constructor of TreeTableCell has been called and the cell already exists.
		// The cell is then used to be filled with the content
		Callback<TreeTableColumn<IFxParamTableEditorTreeNode, String>, TreeTableCell<IFxParamTableEditorTreeNode, String>> callback = new Callback<TreeTableColumn<IFxParamTableEditorTreeNode, String>, TreeTableCell<IFxParamTableEditorTreeNode, String>>() {
			@Override
			public TreeTableCell<IFxParamTableEditorTreeNode, String> call(TreeTableColumn<IFxParamTableEditorTreeNode, String> param) {
				// The factory reads remoteController when the cell is created, so existing cells
				// keep the instance they were built with even if initializeRemoteController later
				// replaces it.
				return new FXParamTableTreeCell(remoteController);
			}

		};

		setupValueColumn.setEditable(true);
		setupValueColumn.setCellFactory(callback);
	}

	/**
	 * Send a request to notify whether the param table is visible or not.
	 *
	 * @param isVisible can be true or false (depending on the GUI state)
	 */
	public void sendVisibilityEvent(boolean isVisible) {
		if (remoteController != null) {
			// Visible only when both the argument and the tab selection are true. Nothing is sent
			// after predestroy, when the controller is null.
			remoteController.addNewRequest(ERemoteImageControllerRequestsKind.PARAM_TABLE_EDITOR_VISIBILITY, 0, null, isVisible && isTabSelected, null, null);
		}
	}

	/**
	 * @return the name of the input used as source of information about the image
	 */
	public String getInputName() {
		return paramTableFilesService.getLinkResource(project).getName();
	}

	/**
	 *  store the param table into the file
	 */
	public void saveChanges() {
		remoteController.addNewRequest(ERemoteImageControllerRequestsKind.SAVE_TO_FILE, -1, null, true, null, null);
	}

	/**
	 * Ctrl+R reads the selected value, Ctrl+W writes it and Enter moves the focus to the setup value column.
	 */
	private void initializeKeyboardListener() {
		// A filter runs before the table's own key handling. Ctrl+R and Ctrl+W are consumed so the
		// table does not react to them as well.
		paramTableTreeView.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			if (e.getCode().equals(KeyCode.R) && e.isControlDown()) {
				// read the selected value
				e.consume();
				@SuppressWarnings("unchecked")
				TreeItem<IFxParamTableEditorTreeNode> selectedNode = (TreeItem<IFxParamTableEditorTreeNode>) paramTableTreeView
						.getSelectionModel()
						.getSelectedItem();
				if (selectedNode != null) {
					requestCopyToSetup(selectedNode.getValue());
				}
			} else if (e.getCode().equals(KeyCode.W) && e.isControlDown()) {
				// write the selected value
				e.consume();
				@SuppressWarnings("unchecked")
				TreeItem<IFxParamTableEditorTreeNode> selectedNode = (TreeItem<IFxParamTableEditorTreeNode>) paramTableTreeView
						.getSelectionModel()
						.getSelectedItem();
				if (selectedNode != null) {
					requestCopyToRemote(selectedNode.getValue());
				}
			} else if (e.getCode().equals(KeyCode.ENTER)) {
				// Enter is not consumed. With no selection the index is -1.
				int selectedIndex = paramTableTreeView.getSelectionModel().getSelectedIndex();
				paramTableTreeView.getFocusModel().focus(selectedIndex, setupValueColumn);

			}
		});

	}
	
	/**
	 * Get an eclipse event when the param table changes and I need to update the GUI
	 *
	 * @param event
	 */
	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_DATA_BROKER_PARAM_TABLE_GUI_UPDATE(@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/PARAM_TABLE_GUI_UPDATE") Event event) {
		Object project = event.getProperty("SELECTED_PROJECT");
		// Events for other projects are ignored. The visibility request is queued at once, before
		// the deferred rebuild runs.
		if (project.equals(this.project)) {
			Logger.getGlobal().info(this.project.getName() + " Changed Param Table: updating GUI");
			if (remoteController != null) {
				Platform.runLater(() -> updateFXParamTableContent());
				sendVisibilityEvent(true);
			}
		}
	}
	

	@Inject
	@Optional
	private void handleEvent_REMOTE_STORE_RESULT(@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/STORE_RESULT") Event event) {
		Object project = event.getProperty("SELECTED_PROJECT");
		if (project.equals(this.project)) {
			// Stopping the timeline may leave the pseudo-class on mid-cycle, so it is cleared
			// explicitly before the result flash starts.
			pendingStoreFlasher.stop();
			storeOnRemoteButton.pseudoClassStateChanged(pendingStore, false);  
			Boolean result = (Boolean) event.getProperty("STORE_RESULT");
			if (result) {
				successStoreFlasher.play();
			} else {
				failedStoreFlasher.play();
			}
		}
	}

}
