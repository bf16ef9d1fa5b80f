/*
 * Edits the mapping of whichever PDO is selected in the injected PDO selection controller. The
 * selection listener, registered in postConstruct and removed in preDestroy, loads the chosen
 * model into the assigned-objects table and copies its sync-manager flag into the checkbox. It
 * also rebuilds the available-objects table from the root controller's mappable elements. The add,
 * remove and move buttons edit the assigned table, and the checkbox listener asks the root
 * controller to add or remove the PDO from the sync manager. The shared changing flag keeps the
 * checkbox listener from calling the root controller while the selection listener is updating the
 * checkbox itself.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.AbstractPDOModel;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * The Class FXPDOMappingParametersController.
 */
public class FXPDOMappingParametersController {

	/**
	 * Instantiates a new FXPDO mapping parameters controller.
	 */
	public FXPDOMappingParametersController() {
		//DO NOTHING
	}

	/** The map param grid container. */
	@FXML
	private GridPane                                            mapParamGridContainer;

	/** The available objects controller. */
	@FXML
	private FXMappableElementsTableController                   availableObjectsController;

	/** The assigned objects controller. */
	@FXML
	private FXMappableElementsTableController                   assignedObjectsController;

	/** The add element button. */
	@FXML
	private Button                                              addElementButton;

	/** The remove element button. */
	@FXML
	private Button                                              removeElementButton;

	/** The move up button. */
	@FXML
	private Button                                              moveUpButton;

	/** The move down button. */
	@FXML
	private Button                                              moveDownButton;

	/** The selection listener. */
	private ListChangeListener<? super AbstractPDOModel>  selectionListener = new ListChangeListener<AbstractPDOModel>() {

		@Override
		public void onChanged(Change<? extends AbstractPDOModel> change) {
			// Raised while the checkbox is set below, so syncManagerSelectionListener ignores
			// those updates and does not call addPdoToSyncManager or removePdoFromSyncManager just
			// because the selection moved.
			changing=true;
			while(change.next()) {
				// A replacement also reports wasAdded and wasRemoved, so it is tested first. Only
				// the first added element becomes the selection.
				if(change.wasReplaced())
				{
					selectedModel = change.getAddedSubList().get(0);
					assignedObjectsController.setModel(selectedModel);	
					syncManagerCheckBox.selectedProperty().setValue(selectedModel.assignToSyncManagerProperty().getValue());
					// bind replaces any earlier binding, so the checkbox follows the newly
					// selected model and stays disabled while that model's mapping is empty.
					syncManagerCheckBox.disableProperty().bind(selectedModel.isMappingEmptyProperty());
					updateAvailableMappingObjectsList();
				}
				else if(change.wasAdded()){
					selectedModel = change.getAddedSubList().get(0);
					assignedObjectsController.setModel(selectedModel);	
					syncManagerCheckBox.selectedProperty().setValue(selectedModel.assignToSyncManagerProperty().getValue());
					syncManagerCheckBox.disableProperty().bind(selectedModel.isMappingEmptyProperty());
					updateAvailableMappingObjectsList();
				}
				else if(change.wasRemoved()){
					// A pure removal means nothing is selected any more, so the assigned table is
					// emptied and the checkbox is cleared.
					selectedModel = null;
					assignedObjectsController.setModel(null);	
					syncManagerCheckBox.selectedProperty().setValue(false);
					// A bound property cannot be set, so the disable binding is dropped before the
					// checkbox is forced disabled.
					syncManagerCheckBox.disableProperty().unbind();
					syncManagerCheckBox.disableProperty().setValue(true);
					updateAvailableMappingObjectsList();
				}
			}				
			// The parameter grid is shown and laid out only when a model is selected and that
			// model has a mapping part; with no selection both flags are false.
			mapParamGridContainer.setVisible(selectedModel!=null?selectedModel.hasMappPart():false);
			mapParamGridContainer.setManaged(selectedModel!=null?selectedModel.hasMappPart():false);
			changing=false;
		}
	};

	/** The pdo object selection controller. */
	@Inject
	private FXPDOObjectSelectionController      pdoObjectSelectionController;

	/** The root controller. */
	@Inject
	private FXObjectsDictionaryController       rootController;

	/** The mapping objects. */
	private List<FXMappingObject>         mappingObjects = new ArrayList<FXMappingObject>();

	/** The context. */
	@Inject
	private IEclipseContext      context;

	/** The sync manager check box. */
	@FXML
	private CheckBox syncManagerCheckBox;

	/** The sync manager selection listener. */
	private ChangeListener<Boolean> syncManagerSelectionListener;

	/** The selected model. */
	private AbstractPDOModel selectedModel;

	/** The changing. */
	boolean changing;

	/**
	 * Initialize.
	 */
	public void initialize(){
		syncManagerCheckBox.disableProperty().setValue(true);
		// Add is enabled only when the available table has an active selection and the assigned
		// controller's assigned property is true. The negated conjunction becomes the disable
		// state.
		addElementButton.disableProperty().bind(availableObjectsController.activeSelectionProperty().and(assignedObjectsController.assignedProperty()).not());
		removeElementButton.disableProperty().bind(assignedObjectsController.activeSelectionProperty().not());
		moveUpButton.disableProperty().bind(assignedObjectsController.activeSelectionProperty().not());
		moveDownButton.disableProperty().bind(assignedObjectsController.activeSelectionProperty().not());
		// The assigned table starts with no items until the selection listener supplies a model.
		assignedObjectsController.setItems(null);
		mapParamGridContainer.setVisible(false);
		mapParamGridContainer.setManaged(false);

	}

	/**
	 * Post construct.
	 */
	@PostConstruct
	public void postConstruct(){
		// Runs Eclipse context injection on the nested FXML controllers so that their own injected
		// fields are filled, and preDestroy uninjects them.
		ContextInjectionFactory.inject(assignedObjectsController, context);
		ContextInjectionFactory.inject(availableObjectsController, context);
		pdoObjectSelectionController.addSelectionListener(selectionListener);
		syncManagerCheckBox.visibleProperty().bind(rootController.hasSyncManagerProperty());
		createSyncManagerSelectionListener();
		// The listener is created by the previous call; attaching it earlier would pass null.
		syncManagerCheckBox.selectedProperty().addListener(syncManagerSelectionListener);
	}

	/**
	 * Pre destroy.
	 */
	@PreDestroy
	public void preDestroy(){
		pdoObjectSelectionController.removeSelectionListener(selectionListener);
		ContextInjectionFactory.uninject(assignedObjectsController, context);
		ContextInjectionFactory.uninject(availableObjectsController, context);
		syncManagerCheckBox.selectedProperty().removeListener(syncManagerSelectionListener);
		syncManagerCheckBox.visibleProperty().unbind();
	}

	/**
	 * Adds the element button action.
	 */
	@FXML
	private void addElementButtonAction() {
		FXMappingObject object = availableObjectsController.getSelectedItem();
		// A copy of the selected available object is added, so the two tables never share an
		// instance. If addItem refuses it, the user gets a warning window instead.
		if(!assignedObjectsController.addItem(new FXMappingObject(object)))
			rootController.createImpossibleToMapItemWarningWindow();	
	}

	/**
	 * Removes the element button action.
	 */
	@FXML
	private void removeElementButtonAction() {
		FXMappingObject object = assignedObjectsController.getSelectedItem();
		assignedObjectsController.removeItem(object);
	}

	/**
	 * Move up button action.
	 */
	@FXML
	private void moveUpButtonAction() {
		assignedObjectsController.moveUpSelected();
	}

	/**
	 * Move down button action.
	 */
	@FXML
	private void moveDownButtonAction() {				
		assignedObjectsController.moveDownSelected();				
	}

	/**
	 * Update available mapping objects list.
	 */
	public void updateAvailableMappingObjectsList(){
		// The table is always cleared first, so with no selected model it stays empty.
		availableObjectsController.clearItems();
		if(selectedModel != null) {
			// Dummy entries are offered only for non-TX PDOs. Sorting happens once, after all
			// sources are imported.
			if(!selectedModel.isTXPDOProperty().getValue()){
				importMappableElements(rootController.getDummyEntriesMappableElements());
			}
			importMappableElements(rootController.getParamTableMappableElements());
			importMappableElements(rootController.getOdsysMappableElements());
			availableObjectsController.sortByIndex();
		}
	}

	/**
	 * Checks if is item to map.
	 *
	 * @param item the item
	 * @return true, if is item to map
	 */
	private boolean isItemToMap(IRemoteDeviceMappableElement item){
		// Only reached through updateAvailableMappingObjectsList, which has already checked that
		// selectedModel is not null.
		boolean result = selectedModel.isTXPDOProperty().getValue(); //TX can send everything, RX only the RW Objects
		if(!result)
			result = !item.isReadOnly();
		return result;
	}

	/**
	 * Import mappable elements.
	 *
	 * @param elements the elements
	 */
	private void importMappableElements(List<IRemoteDeviceMappableElement> elements){
		// mappingObjects is a scratch buffer shared by the calls in
		// updateAvailableMappingObjectsList. Clearing it means each addAllItems receives only this
		// call's elements; a null source adds nothing.
		mappingObjects.clear();
		if(elements != null){
			for(IRemoteDeviceMappableElement item : elements) {
				if(isItemToMap(item)) {
					FXMappingObject fxItem = new FXMappingObject(item);
					if(fxItem.getDescription() == null) {
						// Elements without a description are looked up as standard objects by
						// index and subindex, which supplies both the description and the size in
						// bits. If no type matches, the item is labelled "Unknown" and its size is
						// left unchanged.
						EStandardObjectsType type = EStandardObjectsType.getObjectByParams(item.getIndex(), item.getSubIndex());
						if(type!=null) {
							fxItem.descriptionProperty().setValue(type.toString());
							fxItem.sizeProperty().setValue((byte) type.getSizeInBit());
						}
						else {
							fxItem.setDescription("Unknown");
						}
					}
					mappingObjects.add(fxItem);
				}
			}
			availableObjectsController.addAllItems(mappingObjects);	
		}
	}

	/**
	 * Creates the sync manager selection listener.
	 */
	private void createSyncManagerSelectionListener(){
		syncManagerSelectionListener = new ChangeListener<Boolean>(){

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Skipped while the selection listener is pushing the model's state into the
				// checkbox.
				if(!changing){
					boolean result=false;
					Short mappingIndex = selectedModel.getMappingIndex(); 
					if(newValue){
						result = rootController.addPdoToSyncManager(mappingIndex);
					}
					else{
						// The stored flag records the actual assignment. A successful removal
						// gives false, and a failed removal leaves it true. Likewise, adding
						// stores whatever addPdoToSyncManager returns.
						result = !rootController.removePdoFromSyncManager(mappingIndex);
					}
					selectedModel.assignToSyncManagerProperty().setValue(result);
				}
			}

		};
	}
}
