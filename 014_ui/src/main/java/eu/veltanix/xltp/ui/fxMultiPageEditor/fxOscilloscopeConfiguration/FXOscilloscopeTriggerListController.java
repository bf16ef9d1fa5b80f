/*
 * Backs a JavaFX table of oscilloscope trigger channels. The rows come from a property of the
 * injected FXOscilloscopeConfigController. Edits are not written into the row models: each one
 * goes to the remote device controller, keyed by the row's remote index. initialize turns off
 * sorting on the four columns, and postConstruct (run after injection) binds the table, wires
 * click and focus handling, and installs the per-column editors. The threshold column edits as
 * text and the type column through a custom ChoiceBox cell. Clicking, or starting an edit, in the
 * selected column removes that channel as a trigger.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeTriggerChannelModel;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.util.converter.DefaultStringConverter;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class FXOscilloscopeTriggerListController extends AbstractFXController {

	@FXML
	private TableView<IFXOscilloscopeTriggerChannelModel> triggerChannelsTable;
	@FXML
	private TableColumn<IFXOscilloscopeTriggerChannelModel, String> triggerChannelNameColumn;
	@FXML
	private TableColumn<IFXOscilloscopeTriggerChannelModel, EOscilloscopeTriggerType> triggerTypeColumn;
	@FXML
	private TableColumn<IFXOscilloscopeTriggerChannelModel, String> triggerThresholdColumn;
	@FXML
	private TableColumn<IFXOscilloscopeTriggerChannelModel, String> triggerSelectedColumn;

	@Inject
	private FXOscilloscopeConfigController fxController;

	@Inject
	private IRemoteDeviceOscilloConfigController remoteDeviceOscilloConfigController;

	public void initialize() {
		triggerChannelNameColumn.setSortable(false);
		triggerTypeColumn.setSortable(false);
		triggerThresholdColumn.setSortable(false);
		triggerSelectedColumn.setSortable(false);
	}

	@PostConstruct
	public void postConstruct() {
		// Those settings make cell selection the default:
		triggerChannelsTable.getSelectionModel().setCellSelectionEnabled(true);
		triggerChannelsTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Because items is bound, setItems elsewhere would throw; change the shown list through
		// the config controller's property instead.
		triggerChannelsTable.itemsProperty().bind(fxController.triggerChannelSelectionProperty());
		triggerChannelsTable.editableProperty().bind(fxController.editorEnabledProperty());

		triggerChannelsTable.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
			// A double click delivers a count-1 event followed by a count-2 event, so only the
			// first click of it reaches the selection handling.
			if (event.getClickCount() == 1) {
				handleSelectionEvent(); 
			}
		});

		// ensure that a cell is selected (when getting focus):
		triggerChannelsTable.focusedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
			// The raw ChangeListener hands over an Object, hence the cast; when focus arrives with
			// nothing selected, the first cell is selected so keyboard navigation has a starting
			// point.
			if ((boolean) newValue) {
				if (triggerChannelsTable.getSelectionModel().isEmpty()) {
					triggerChannelsTable.getSelectionModel().selectFirst();
				}
			}
		});

		// Functionality for channel trigger threshold editing:
		triggerThresholdColumn.editableProperty().bind(fxController.editorEnabledProperty());

		triggerThresholdColumn.setOnEditCommit(event -> {
			// Surrounding whitespace is dropped before forwarding, e.g. " 2.5 " is sent as "2.5";
			// the row model itself is left untouched here.
			String newValue = event.getNewValue().strip();
			IFXOscilloscopeTriggerChannelModel selectedNode = event.getRowValue();
			int remoteIndex = selectedNode.remoteIndexProperty().get();
			remoteDeviceOscilloConfigController.updateTriggerThresholdForChannel(remoteIndex, newValue);
			// Returning focus to the table lets keyboard navigation continue once the text editor
			// closes.
			triggerChannelsTable.requestFocus();
		});

		triggerThresholdColumn.setCellFactory(column -> {
			FXTextFieldTableCell<IFXOscilloscopeTriggerChannelModel, String> result = new FXTextFieldTableCell<>(
					new DefaultStringConverter());

			return result;
		});



		// Functionality for channel trigger type editing:

		triggerTypeColumn.setEditable(true);

		triggerTypeColumn.setOnEditCommit(event -> {
			IFXOscilloscopeTriggerChannelModel selectedNode = event.getRowValue();
			int remoteIndex = selectedNode.remoteIndexProperty().get();
			EOscilloscopeTriggerType newValue = event.getNewValue();
			remoteDeviceOscilloConfigController.updateTriggerTypeForChannel(remoteIndex, newValue);
			triggerChannelsTable.requestFocus();
		});

		// A cancelled type edit also hands focus back to the table, as a commit does.
		triggerTypeColumn.setOnEditCancel(event -> triggerChannelsTable.requestFocus());

		// ChoiceBox cell factory:
		ObservableList<EOscilloscopeTriggerType> selection = FXCollections
				.observableArrayList(EOscilloscopeTriggerType.values());

		// Every cell gets its own ChoiceBox, but all of them share the one selection list built
		// above from every trigger type.
		triggerTypeColumn.setCellFactory(column -> {
			TableCell<IFXOscilloscopeTriggerChannelModel, EOscilloscopeTriggerType> result = new TableCell<>() {

				// False only while the code itself calls select(), so that an editor being
				// prepared is not taken as a user choice.
				private boolean sensibletoSelection;
				private ChoiceBox<EOscilloscopeTriggerType> triggerChoice = new ChoiceBox<>(selection);

				{
					this.triggerChoice.setMaxWidth(Double.POSITIVE_INFINITY);
					// Closing the popup commits whatever is selected, even if it is the unchanged
					// value.
					this.triggerChoice.setOnHidden(event -> {
						if (sensibletoSelection) {
							EOscilloscopeTriggerType newValue = triggerChoice.getSelectionModel().getSelectedItem();
							commitEdit(newValue);
						}
					});
				}

				@Override
				public void updateItem(EOscilloscopeTriggerType item, boolean empty) {
					super.updateItem(item, empty);
					if (empty) {
						setText(null);
						setGraphic(null);
					} else {
						if (isEditing()) {
							sensibletoSelection = false;
							// While editing, a reused cell re-syncs the box to its new item, with
							// the guard off so this is not treated as a choice.
							triggerChoice.getSelectionModel().select(item);

							if (getGraphic() != triggerChoice) {
								setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
								setText(null);
								setGraphic(triggerChoice);
							}
							sensibletoSelection = true;

						} else {
							setContentDisplay(ContentDisplay.TEXT_ONLY);
							setGraphic(null);
							setText(item.toString());
						}
					}
				}

				@Override
				public void startEdit() {
					if (!isEmpty()) {
						sensibletoSelection = false;
						EOscilloscopeTriggerType selected = getItem();
						triggerChoice.getSelectionModel().select(selected);
						super.startEdit();
						setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
						setText(null);
						setGraphic(triggerChoice);
						triggerChoice.requestFocus();
						sensibletoSelection = true;
					}
				}

				@Override
				public void commitEdit(EOscilloscopeTriggerType newValue) {
					// The label comes from the row model's current trigger type, not from
					// newValue, so the old type stays shown until the model changes.
					restoreTextDisplay(
							getTableRow().getItem().triggerTypeProperty().getValue().toString());
					super.commitEdit(newValue);
				}

				@Override
				public void cancelEdit() {
					restoreTextDisplay(getTableRow().getItem().triggerTypeProperty().getValue().toString());
					super.cancelEdit();
				}

				private void restoreTextDisplay(String cellValue) {
					setContentDisplay(ContentDisplay.TEXT_ONLY);
					setGraphic(null);
					setText(cellValue);
				}
			};

			return result;
		});

		// functionality for using selection CheckBox for deactivating channel trigger:
		triggerSelectedColumn.setOnEditStart(event -> {
			removeChannelFromTriggers(event.getRowValue());
			event.consume();
		});
	}
	
	private void handleSelectionEvent() {
		TableView.TableViewSelectionModel<IFXOscilloscopeTriggerChannelModel> selmod = triggerChannelsTable.getSelectionModel();
		int index = selmod.getSelectedIndex();

		// With single cell selection, removal happens only when the clicked cell lies in the
		// selected column.
		if (selmod.isSelected(index, triggerSelectedColumn)) {
			removeChannelFromTriggers(selmod.getSelectedItem());
		}
	}

	private void removeChannelFromTriggers(IFXOscilloscopeTriggerChannelModel item) {
		// getSelectedItem can be null when nothing is selected, hence the guard.
		if (item != null) {
			int remoteIndex = item.remoteIndexProperty().get();
			remoteDeviceOscilloConfigController.removeChannelAsTrigger(remoteIndex);
		}
	}
}
