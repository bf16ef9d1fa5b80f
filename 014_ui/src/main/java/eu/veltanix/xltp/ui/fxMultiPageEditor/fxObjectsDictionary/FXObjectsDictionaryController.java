/*
 * Drives a JavaFX page that shows one Eclipse project's remote-device object dictionary: standard
 * objects, PDOs, sync manager assignments and an ESI file. The constructor and initialize() bind
 * pane visibility and button enablement to the observable model lists and to the offline flag.
 * postConstruct obtains the per-project remote controller from the manager, publishes it in the e4
 * context and injects the child controllers, and preDestroy releases it the same way. Toolbar
 * actions forward to the remote controller, which answers through event-broker topics. Each
 * handler drops events for other projects or remote IDs, then rebuilds the lists, refreshes the
 * file list or plays a button animation.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceObjectDictionaryController;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceObjectDictionaryControllersManager;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceOdsysDatabase;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceRxPdo;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceSyncManagerPdo;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceTxPdo;
import eu.veltanix.xltp.ui.Services.IGUIMessage;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.AbstractPDOModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.EsiModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.RXPDOModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.StandardObjectModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.SyncManagerPdoModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.TXPDOModel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.GridPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.Event;

public class FXObjectsDictionaryController extends AbstractFXController {

	@FXML
	private GridPane mainPageGridContainer;

	@FXML
	private ToolBar mainPageToolbar;

	@FXML
	private Accordion mainAccordion;

	@FXML
	private ComboBox<String> fileSelectionComboBox;

	@FXML
	private Button getSelectedFileButton;

	@FXML
	private Button getAllFileButton;

	@FXML
	private Button uploadToDriveButton;
	
	@FXML
	private Button getEsiButton;
	
	@FXML
	private TitledPane standardObjectsPane;

	@FXML
	private TitledPane pdoObjectsPane;

	@FXML
	private FXStandardObjectsController standardObjectsController;

	@FXML
	private FXPDOObjectsMainController pdoObjectsMainController;

	@Inject
	private IEclipseContext context;

	@Inject
	private IRemoteDeviceObjectDictionaryControllersManager controllersManager;

	@Optional
	@Inject
	private IRemoteDeviceObjectDictionaryController remoteDeviceObjectDictionaryController;
	
	@Inject
	private IGUIMessage guiMessageService;
	
	@Inject
	private IDeviceStatusService deviceStatusService;

	/**
	 * Model lists shared with the child controllers through the getters. They are cleared together
	 * by clearCurrentConfig and refilled by the ODSYS_DATABASE handler.
	 */
	private ObservableList<StandardObjectModel> availableStandardObjectsElements = FXCollections.observableArrayList();
	private ObservableList<AbstractPDOModel> availablePDOObjectsElements = FXCollections.observableArrayList();
	private ObservableList<SyncManagerPdoModel> availableSyncManagerPDOObjectsElements = FXCollections
			.observableArrayList();

	/**
	 * Holds the ESI model found among the custom objects, or null when none was found or the
	 * configuration was cleared.
	 */
	private ObjectProperty<EsiModel> esiProperty;

	private BooleanProperty isOffline;
	private BooleanProperty hasEsiObject;
	private BooleanProperty hasStandardObjects;
	private BooleanProperty hasMappableObjects;
	private BooleanProperty hasSyncManager = new SimpleBooleanProperty();
	private BooleanProperty dirtyProperty;

	/**
	 * Raw mappable-element lists, replaced whole by their event handlers and read by
	 * getDescriptionByNumbers. They stay null until the first matching event arrives.
	 */
	private List<IRemoteDeviceMappableElement> paramTableMappableElements;
	private List<IRemoteDeviceMappableElement> odsysMappableElements;

	private ButtonAnimation getSelectedFileButtonAnimation;
	private ButtonAnimation getAllFileButtonAnimation;
	private ButtonAnimation uploadToDriveButtonAnimation;
	private ButtonAnimation getEsiButtonAnimation;

	@Inject
	@Optional
	private Shell shell;

	/**
	 * Each has* property is bound to a binding over its list, so it is recomputed whenever that
	 * list changes. For example, clearing availablePDOObjectsElements turns hasMappableObjects
	 * false, which hides the PDO pane through the binding made in initialize().
	 */
	public FXObjectsDictionaryController() {
		hasSyncManager.bind(
				Bindings.createBooleanBinding(this::hasSyncManager, availableSyncManagerPDOObjectsElements));
		hasStandardObjects = new SimpleBooleanProperty();
		hasStandardObjects.bind(Bindings.createBooleanBinding(this::hasStandardObjects, availableStandardObjectsElements));
		hasMappableObjects = new SimpleBooleanProperty();
		hasMappableObjects.bind(Bindings.createBooleanBinding(this::hasMappableObjects, availablePDOObjectsElements));
		isOffline = new SimpleBooleanProperty(false);
		hasEsiObject = new SimpleBooleanProperty(false);
		dirtyProperty = new SimpleBooleanProperty(false);
		
		esiProperty = new SimpleObjectProperty<>();
		
		// The ESI button is usable only while an ESI model exists and the device is online; going
		// offline disables it even if the model is kept.
		hasEsiObject.bind(esiProperty.isNotNull().and(isOffline.not()));
	}

	public void initialize() {
		standardObjectsPane.visibleProperty().bind(hasStandardObjects);
		pdoObjectsPane.visibleProperty().bind(hasMappableObjects);
		getEsiButton.disableProperty().bind(hasEsiObject.not());
		// Recomputed only when the selected item changes: disabled when nothing is selected or the
		// device is offline.
		getSelectedFileButton.disableProperty().bind(Bindings.createBooleanBinding(this::isFileSelectionEmptyOrOffline, fileSelectionComboBox.getSelectionModel().selectedItemProperty()));
		getAllFileButton.disableProperty().bind(isOffline);
		// Also depends on the PDO list, so reloading the database re-evaluates whether the
		// selected file exists locally.
		uploadToDriveButton.disableProperty().bind(Bindings.createBooleanBinding(this::isFileSelectionEmptyOrOfflineAndExists, fileSelectionComboBox.getSelectionModel().selectedItemProperty(), availablePDOObjectsElements));
		
		getSelectedFileButtonAnimation = new ButtonAnimation(getSelectedFileButton);
		getAllFileButtonAnimation = new ButtonAnimation(getAllFileButton);
		uploadToDriveButtonAnimation = new ButtonAnimation(uploadToDriveButton);
		getEsiButtonAnimation = new ButtonAnimation(getEsiButton);
	}

	@PostConstruct
	public void postConstruct() {
		// The local variable shadows the field. The manager hands out one controller per project,
		// and preDestroy gives it back through releaseRemoteObjectDictionaryController.
		IRemoteDeviceObjectDictionaryController remoteDeviceObjectDictionaryController = controllersManager
				.getRemoteObjectDictionaryController(this.project);
		// Set in the context before the injections below, so the remote controller and both child
		// controllers can resolve IRemoteDeviceObjectDictionaryController from this context.
		this.context.set(IRemoteDeviceObjectDictionaryController.class, remoteDeviceObjectDictionaryController);
		ContextInjectionFactory.inject(remoteDeviceObjectDictionaryController, this.context);
		ContextInjectionFactory.inject(this.standardObjectsController, this.context);
		ContextInjectionFactory.inject(this.pdoObjectsMainController, this.context);

		// Requests the file list; the answer arrives later through the FILES_LIST handler, which
		// fills the combo box.
		remoteDeviceObjectDictionaryController.getAvailableOdsysFiles();

		fileSelectionComboBox.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any change of file, including clearing the selection, first empties all lists so
				// no objects from the previous file stay visible. A null or empty name is passed
				// on as null.
				clearCurrentConfig();

				if (newValue == null || newValue.isEmpty()) {
					FXObjectsDictionaryController.this.remoteDeviceObjectDictionaryController.changeInputFile(null);
				} else {
					FXObjectsDictionaryController.this.remoteDeviceObjectDictionaryController.changeInputFile(newValue);
				}
			}
		});

		// Sets the initial online state; afterwards the CONNECTED and DISCONNECTED handlers keep
		// it current.
		this.isOffline.setValue(!this.deviceStatusService.isRemoteDeviceConnected(this.getProject()));
	}

	@PreDestroy
	public void preDestroy() {
		// Reverses postConstruct. The controller is read back from the context rather than from
		// the field, so the instance released is the one this page registered.
		ContextInjectionFactory.uninject(this.standardObjectsController, this.context);
		ContextInjectionFactory.uninject(this.pdoObjectsMainController, this.context);

		IRemoteDeviceObjectDictionaryController remoteDeviceObjectDictionaryController = this.context.get(IRemoteDeviceObjectDictionaryController.class);

		controllersManager.releaseRemoteObjectDictionaryController(this.project, remoteDeviceObjectDictionaryController);
	}

	@FXML
	private void getSelectedFile() {
		// Defaults to overwriting, so the user is asked only when a local copy of the target file
		// already exists.
		boolean overwrite = true;

		if (this.remoteDeviceObjectDictionaryController.targetFileExists()) {
			overwrite = this.guiMessageService.createSyncYesNoBox("Local odsys file already exists.\nDo you want to overwrite it?");
		}

		if (overwrite) {
			this.remoteDeviceObjectDictionaryController.getRemoteOdsysFile();
		}
	}

	@FXML
	private void getAllFiles() {
		this.remoteDeviceObjectDictionaryController.getAllRemoteOdsysFile();
	}

	@FXML
	private void uploadToDrive() {
		this.remoteDeviceObjectDictionaryController.uploadToDrive();
	}
	
	@FXML
	private void getEsi() {
		// The save dialog proposes the stored name without its ".xz" part, e.g. "device.xml.xz"
		// becomes "device.xml". open() returns the chosen path, or null when the dialog is
		// cancelled, and that value is passed on unchanged.
		String fileName = esiProperty.getValue().getFileName();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFileName(fileName.substring(0, fileName.lastIndexOf(".xz")));
		String target = dialog.open();
		this.remoteDeviceObjectDictionaryController.getEsiData(fileName, target);
	}

	public IProject getProject() {
		return this.project;
	}

	public ObservableList<StandardObjectModel> getStandardObjectsList() {
		return this.availableStandardObjectsElements;
	}

	/**
	 * Clearing the lists drops the has* bindings to false, which hides both panes; the null ESI
	 * value disables the ESI button.
	 */
	private void clearCurrentConfig() {
		this.availableSyncManagerPDOObjectsElements.clear();
		this.availableStandardObjectsElements.clear();
		this.availablePDOObjectsElements.clear();
		this.esiProperty.setValue(null);
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_ODSYS_DATABASE(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ODSYS_DATABASE") Event event) {
		// Handlers act only when the event's "Selected Project" equals this page's project,
		// because every open page receives the same broker topics.
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();
		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Logger.getGlobal().info(referenceProject.getName() + " Updating objects database from odsys.");
			Object database = event.getProperty("Database");
			if (database instanceof IRemoteDeviceOdsysDatabase) {
				// The order matters: the lists are emptied first, then custom objects set the ESI
				// model, and the PDO and sync manager lists must both be filled before
				// initializeSyncManagerAssignments can match them.
				this.clearCurrentConfig();
				this.initializeCustomObjects(((IRemoteDeviceOdsysDatabase) database).getCustomObjects());
				this.initializeStandardObjects(((IRemoteDeviceOdsysDatabase) database).getStandardObjects());
				this.initializeRxPdoObjects(((IRemoteDeviceOdsysDatabase) database).getRxPdoObjects());
				this.initializeTxPdoObjects(((IRemoteDeviceOdsysDatabase) database).getTxPdoObjects());
				this.initializeSyncManagerPdoObjects(
						((IRemoteDeviceOdsysDatabase) database).getSyncManagerObjects());
				this.initializeSyncManagerAssignments();
				// Pane visibility is bound to the list sizes, so it already reflects the new
				// content here; the standard pane is opened when it has objects, the PDO pane
				// otherwise.
				mainAccordion.setExpandedPane(this.standardObjectsPane.isVisible() ? this.standardObjectsPane : this.pdoObjectsPane);
			}
		}
	}

	/**
	 * Sets each PDO's assignment flag from the mapping list of the sync manager responsible for
	 * its index. For example, a PDO with mapping index 0x1600 falls under 0x1C12 and is flagged
	 * true only if 0x1600 is among that entry's mapped indexes. PDOs outside a sync manager's
	 * range keep their previous value.
	 */
	private void initializeSyncManagerAssignments() {
		for (SyncManagerPdoModel item : this.availableSyncManagerPDOObjectsElements) {
			List<Short> mappedPDOs = item.getMappedPDOIndexes();

			for (AbstractPDOModel pdo : this.availablePDOObjectsElements) {
				Short pdoIndex = pdo.getMappingIndex();

				boolean isMapped = mappedPDOs.contains(pdoIndex);

				// 0x1C12 holds the PDOs below 0x1800, 0x1C13 those from 0x1800 on
				if (((item.getPdoIndex().equals((short) (0x1c12)) && (pdoIndex < 0x1800)))
						|| ((item.getPdoIndex().equals((short) (0x1c13)) && (pdoIndex >= 0x1800)))) {
					pdo.assignToSyncManagerProperty().setValue(isMapped);
				}
			}
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_PARAM_TABLE_MAPPABLE_ELEMENTS(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/PARAM_TABLE_ELEMENTS") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();
		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Logger.getGlobal().info(referenceProject.getName() + " Updating mapping objects from Param Table.");

			// A payload that is not an ArrayList leaves the previously stored list in place; the
			// child controller is asked to refresh in either case.
			Object mappableElements = event.getProperty("Mappable Elements");
			if (mappableElements instanceof ArrayList<?>) {
				this.paramTableMappableElements = (List<IRemoteDeviceMappableElement>) mappableElements;
			}
			
			pdoObjectsMainController.updateAvailableMappingObjectsList();
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_ODSYS_MAPPABLE_ELEMENTS(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ODSYS_ELEMENTS") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();
		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Logger.getGlobal().info(referenceProject.getName() + " Updating mapping objects from odsys.");

			Object mappableElements = event.getProperty("Mappable Elements");
			if (mappableElements instanceof ArrayList<?>) {
				this.odsysMappableElements = (List<IRemoteDeviceMappableElement>) mappableElements;
			}
			
			pdoObjectsMainController.updateAvailableMappingObjectsList();
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_ODSYS_FILES_LIST(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/FILES_LIST") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();
		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Logger.getGlobal().info(referenceProject.getName() + " Updating odsys files list.");

			// Refills the combo box with the new names and keeps the previous selection only if
			// that name is still present; otherwise the selection is cleared.
			Object filesNames = event.getProperty("Files List");
			if (filesNames instanceof String[]) {
				String selected = this.fileSelectionComboBox.getSelectionModel().getSelectedItem();

				this.fileSelectionComboBox.getItems().clear();
				this.fileSelectionComboBox.getItems().addAll((String[]) filesNames);

				if (this.fileSelectionComboBox.getItems().contains(selected)) {
					this.fileSelectionComboBox.getSelectionModel().select(selected);
				} else {
					this.fileSelectionComboBox.getSelectionModel().clearSelection();
				}
			}
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_CHANGED_ODSYS_INPUT(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/CHANGED_ODSYS_INPUT") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();
		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Logger.getGlobal().info(referenceProject.getName() + " Updating content from new odsys.");
			// A new input file triggers three requests to the remote controller: the param-table
			// mapped objects, the odsys mapped objects and the odsys database objects.
			this.remoteDeviceObjectDictionaryController.getParamTableMappedObjects();
			this.remoteDeviceObjectDictionaryController.getOdsysMappedObjects();
			this.remoteDeviceObjectDictionaryController.updateOdsysDatabaseObjects();
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_UPLOAD_TO_DRIVE_RESULT(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/UPLOAD_TO_DRIVE_RESULT") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();

		if ((project instanceof IProject) && referenceProject.equals(project)) {
			// Only Boolean results are handled; any other payload leaves the button animation
			// unplayed.
			Object result = event.getProperty("Operation Result");
			if (result instanceof Boolean) {
				if ((Boolean) result) {
					uploadToDriveButtonAnimation.playSuccess();
				} else {
					uploadToDriveButtonAnimation.playFailure();
				}
			}
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_GET_ODSYS_FROM_DRIVE_RESULT(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/GET_ODSYS_FROM_DRIVE_RESULT") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();

		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Object result = event.getProperty("Operation Result");
			if (result instanceof Boolean) {
				if ((Boolean) result) {
					getSelectedFileButtonAnimation.playSuccess();
				} else {
					getSelectedFileButtonAnimation.playFailure();
				}
			}
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_GET_ALL_REMOTE_ODSYS_RESULT(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/GET_ALL_REMOTE_ODSYS_RESULT") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();

		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Object result = event.getProperty("Operation Result");
			if (result instanceof Boolean) {
				if ((Boolean) result) {
					getAllFileButtonAnimation.playSuccess();
				} else {
					getAllFileButtonAnimation.playFailure();
				}
			}
		}
	}
	
	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_ESI_DOWNLOAD_FAILED(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ESI_DOWNLOAD_RESULT") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();

		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Object result = event.getProperty("Operation Result");
			// A failed ESI download also shows a blocking alert, in addition to the failure
			// animation.
			if (result instanceof Boolean) {
				if ((Boolean) result) {
					getEsiButtonAnimation.playSuccess();
				} else {
					getEsiButtonAnimation.playFailure();
					this.guiMessageService.createSyncAlertBox("Esi file download failed.");
				}
			}
		}
	}
	
	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_STATUS_BROKER_CONNECTED(
			@UIEventTopic("REMOTE_DEV_STATUS_BROKER_TOPIC/CONNECTED") Event event) {
		// Matched by remote ID instead of project. The byte arrays are compared by content, and
		// two null arrays count as equal.
		byte[] eventRemoteID = (byte[]) event.getProperty("REMOTE_ID");
		if (Arrays.equals(this.remoteDeviceObjectDictionaryController.getRemoteId(this.project), eventRemoteID)) {
			this.isOffline.setValue(false);
			// The file list is requested again on both connection changes, so the combo box
			// follows the new state.
			this.remoteDeviceObjectDictionaryController.getAvailableOdsysFiles();
		}
	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_STATUS_BROKER_DISCONNECTED(
			@UIEventTopic("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED") Event event) {
		byte[] eventRemoteID = (byte[]) event.getProperty("REMOTE_ID");
		if (Arrays.equals(this.remoteDeviceObjectDictionaryController.getRemoteId(this.project), eventRemoteID)) {
			this.isOffline.setValue(true);
			// Going offline through isOffline disables the fetch and upload buttons through their
			// bindings.
			this.remoteDeviceObjectDictionaryController.getAvailableOdsysFiles();
		}
	}
	
	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_DIRTY_EVENT(
			@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/DIRTY_EVENT") Event event) {
		Object project = event.getProperty("Selected Project");
		IProject referenceProject = this.getProject();

		if ((project instanceof IProject) && referenceProject.equals(project)) {
			Object dirtyValue = event.getProperty("Dirty value");
			if (dirtyValue instanceof Boolean) {
				// Payloads that are not Boolean are ignored, so dirtyProperty keeps its last
				// value.
				this.dirtyProperty.setValue((Boolean)dirtyValue);
			}
		}
	}

	/**
	 * Only the ESI entry is taken from the custom objects. The index is read as a big-endian short
	 * from its first two bytes, e.g. {0x00, 0x40} gives 0x0040, and the sub-index from its first
	 * byte. If several entries match, the last one wins.
	 */
	private void initializeCustomObjects(List<IObjectDictionaryObjectXMLNode> customObjects) {
		for (IObjectDictionaryObjectXMLNode object : customObjects) {
			ByteBuffer indexWrap = ByteBuffer.wrap(object.getIndex());
			ByteBuffer subIndexWrap = ByteBuffer.wrap(object.getSubIndex());
			// The ESI data is stored in the custom object 0x0040, sub-index 0
			if ((indexWrap.getShort() == 0x0040) && (subIndexWrap.get() == 0)) {
				// A model that cannot be built is logged to both the workspace log and the global
				// logger and is skipped, so loading continues with the remaining objects.
				try {
					esiProperty.setValue(new EsiModel(object));
				} catch (NoSuchMethodException e) {
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Each object becomes a StandardObjectModel; one that fails with NoSuchMethodException is
	 * logged and left out of the list.
	 */
	private void initializeStandardObjects(List<IObjectDictionaryObjectXMLNode> standardObjects) {
		for (IObjectDictionaryObjectXMLNode object : standardObjects) {
			try {
				this.availableStandardObjectsElements.add(new StandardObjectModel(object));
			} catch (NoSuchMethodException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * RX and TX models go into the same PDO list; the RX ones are added first because the database
	 * handler calls this method before initializeTxPdoObjects.
	 */
	private void initializeRxPdoObjects(Map<Short, IRemoteDeviceRxPdo> rxPdoObjects) {
		for (IRemoteDeviceRxPdo item : rxPdoObjects.values()) {
			RXPDOModel model = new RXPDOModel(item);
			this.availablePDOObjectsElements.add(model);
		}
	}

	private void initializeSyncManagerPdoObjects(Map<Short, IRemoteDeviceSyncManagerPdo> syncManagerObjects) {

		// A null or empty map leaves the list empty, which keeps hasSyncManager false.
		if ((syncManagerObjects != null) && (syncManagerObjects.size() > 0)) {
			for (IRemoteDeviceSyncManagerPdo item : syncManagerObjects.values()) {
				this.availableSyncManagerPDOObjectsElements.add(new SyncManagerPdoModel(item));
			}

			// Sorting by index fixes the positions: the lower sync manager index sits at position
			// 0 and the higher at 1, which addPdoToSyncManager and removePdoFromSyncManager rely
			// on.
			this.availableSyncManagerPDOObjectsElements.sort(Comparator.comparing(SyncManagerPdoModel::getIndex));
		}
	}

	private void initializeTxPdoObjects(Map<Short, IRemoteDeviceTxPdo> txPdoObjects) {
		for (IRemoteDeviceTxPdo item : txPdoObjects.values()) {
			this.availablePDOObjectsElements.add(new TXPDOModel(item));
		}
	}
	
	public ObservableList<AbstractPDOModel> getPdoElements() {
		return this.availablePDOObjectsElements;
	}

	public List<IRemoteDeviceMappableElement> getParamTableMappableElements() {
		return paramTableMappableElements;
	}

	public List<IRemoteDeviceMappableElement> getOdsysMappableElements() {
		return odsysMappableElements;
	}
	
	public List<IRemoteDeviceMappableElement> getDummyEntriesMappableElements() {
		return remoteDeviceObjectDictionaryController.getDummyEntriesMappableElements();
	}

	/**
	 * Looks up a description in a fixed order: odsys elements first, then param-table elements,
	 * then dummy entries, stopping at the first list that yields a non-null description. An odsys
	 * match without a description falls back to EStandardObjectsType. Both stored lists are
	 * iterated, so their events must have arrived first. Returns null if nothing matches.
	 */
	public String getDescriptionByNumbers(Short index, byte subIndex) {
		String result = null;
		
		for (IRemoteDeviceMappableElement item : odsysMappableElements) {
			if (item.getIndex().equals(index) && item.getSubIndex().equals(subIndex)) {
				result = item.getDescription();
				
				if (result == null) {
					EStandardObjectsType type = EStandardObjectsType.getObjectByParams(item.getIndex(), item.getSubIndex());
					
					if(type != null) {
						result = type.toString();
					}
				}
				
				break;
			}
		}

		if (result == null) {
			for (IRemoteDeviceMappableElement item : paramTableMappableElements) {
				if (item.getIndex().equals(index) && item.getSubIndex().equals(subIndex)) {
					result = item.getDescription();
					break;
				}
			}
		}

		if (result == null) {
			for (IRemoteDeviceMappableElement item : this.remoteDeviceObjectDictionaryController.getDummyEntriesMappableElements()) {
				if (item.getIndex().equals(index) && item.getSubIndex().equals(subIndex)) {
					result = item.getDescription();
					break;
				}
			}
		}

		return result;
	}

	public boolean addPdoToSyncManager(Short pdoIndex) {
		boolean result = false;

		// Picks the sync manager by list position: indexes below 0x1A00 use position 0 and the
		// rest position 1. For example, 0x1600 gives 0 and 0x1A00 gives 1. The list must hold at
		// least that many entries.
		int index = (pdoIndex < 0x1a00) ? 0 : 1;

		SyncManagerPdoModel item = this.availableSyncManagerPDOObjectsElements.get(index);

		// The result of addPdo is returned unchanged to the caller.
		result = item.addPdo(pdoIndex);

		return result;
	}

	public boolean removePdoFromSyncManager(Short pdoIndex) {
		boolean result = false;

		// Uses the same position rule as addPdoToSyncManager, so a PDO is removed from the sync
		// manager it was added to.
		int index = (pdoIndex < 0x1a00) ? 0 : 1;

		SyncManagerPdoModel item = this.availableSyncManagerPDOObjectsElements.get(index);

		result = item.removePdo(pdoIndex);

		return result;
	}

	/**
	 * Supplier for the hasSyncManager binding; returns true as soon as the list holds at least one
	 * entry.
	 */
	private boolean hasSyncManager() {
		if (availableSyncManagerPDOObjectsElements.size() > 0) {
			return true;
		}

		return false;
	}

	public BooleanProperty hasSyncManagerProperty() {
		return this.hasSyncManager;
	}

	private boolean hasStandardObjects() {
		if (availableStandardObjectsElements.size() > 0) {
			return true;
		}

		return false;
	}
	
	private boolean hasMappableObjects() {
		if (availablePDOObjectsElements.size() > 0) {
			return true;
		}

		return false;
	}
	
	public BooleanProperty hasStandardObjectsProperty() {
		return this.hasStandardObjects;
	}
	
	public BooleanProperty hasMappableObjectsProperty() {
		return this.hasMappableObjects;
	}
	
	/**
	 * Returns false only when a file is selected and the device is online, which is the one case
	 * where the button is enabled.
	 */
	private boolean isFileSelectionEmptyOrOffline() {
		if (!fileSelectionComboBox.getSelectionModel().isEmpty() && !isOffline.getValue()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true, keeping the upload button disabled, when nothing is selected, the device is
	 * offline, no remote controller is set, or the selected file has no local target file. The
	 * existence check runs only once the cheaper checks have passed.
	 */
	private boolean isFileSelectionEmptyOrOfflineAndExists() {
		boolean result = this.fileSelectionComboBox.getSelectionModel().isEmpty() || isOffline.getValue();
		
		if (!result) {
			String fileName = this.fileSelectionComboBox.getSelectionModel().getSelectedItem();
			result |= this.remoteDeviceObjectDictionaryController == null || !this.remoteDeviceObjectDictionaryController.targetFileExists(fileName);
		}
		
		return result;
	}
	
	/**
	 * Writing the odsys file is left to the remote controller; this page keeps no file state of
	 * its own.
	 */
	public void saveChanges() {
		this.remoteDeviceObjectDictionaryController.saveOdsysToFile();
	}

	/**
	 * Flushes edits still held by the standard-object editors first, then those held by the PDO
	 * editors.
	 */
	public void commitPendingChanges() {
		this.standardObjectsController.commitPendingChanges();
		this.pdoObjectsMainController.commitPendingChanges();
	}
	
	/**
	 * Shows a blocking alert, called when an item cannot be mapped because the PDO has no free
	 * space left.
	 */
	public void createImpossibleToMapItemWarningWindow() {
		guiMessageService.createSyncAlertBox("The selected item is not mappable in the PDO: no more space left.");
	}
	
}
