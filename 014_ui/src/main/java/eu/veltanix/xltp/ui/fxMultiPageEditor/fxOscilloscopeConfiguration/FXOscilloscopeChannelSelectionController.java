/*
 * Shows the channel tree of an oscilloscope configuration and lets the user pick channels for data
 * acquisition and for triggering, plus rename the configuration. The table's rows, the editable
 * state and the enable flags for both selection columns all come as properties from the injected
 * FXOscilloscopeConfigController. Clicks and the Enter key go through handleSelectionEvent, which
 * sends a request to the remote device controller. The table itself is not changed there; rows
 * update when their model properties change. Name edits go from the text field's formatter to the
 * same remote controller.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeChannelSelectionModel;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class FXOscilloscopeChannelSelectionController extends AbstractFXController {

    @FXML
    private TextField applicationNameLabel;

    @FXML
    private TreeTableView<IFXOscilloscopeChannelSelectionModel> channelSelectionTable;

    @FXML
    private TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String> selectionChannelNameColumn;

    @FXML
    private TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String> daqSelectedColumn;

    @FXML
    private TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String> triggerSelectedColumn;

    @FXML
    private TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String> channelDescriptionColumn;

    @Inject
    private FXOscilloscopeConfigController fxController;

    @Inject
    private IRemoteDeviceOscilloConfigController remoteDeviceOscilloConfigController;

    /**
     * CSS pseudo-class that is switched on for selection cells whose text is the empty string, so
     * the stylesheet can style them apart from cells that show a marker.
     */
    private static final PseudoClass emptyString = PseudoClass.getPseudoClass("empty-string");

    /**
     * Sorting is off in every column and editing is off in the name and description columns.
     * Single cell selection means handleSelectionEvent always reads exactly one row and column.
     */
    public void initialize(){
        channelSelectionTable.getSelectionModel().setCellSelectionEnabled(true);
        channelSelectionTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        selectionChannelNameColumn.setSortable(false);
        selectionChannelNameColumn.setEditable(false);
        daqSelectedColumn.setSortable(false);
        triggerSelectedColumn.setSortable(false);
        channelDescriptionColumn.setSortable(false);
        channelDescriptionColumn.setEditable(false);
    }

    @PostConstruct
    public void postConstruct(){
        // The name field is editable only while the editor is enabled, and the converter below
        // checks the same flag before it commits anything.
        applicationNameLabel.editableProperty().bind(fxController.editorEnabledProperty());
        // The formatter calls toString whenever its value changes. This converter uses that call
        // to commit the name, and returns the text unchanged either way.
        StringConverter<String> converter = new StringConverter<String>() {
            @Override
            public String toString(String object) {
                // Null values and a read-only field never reach the remote controller.
                if(object != null && applicationNameLabel.isEditable()){
                    commitConfigurationNameChange(object);
                }
                return object;
            }

            @Override
            public String fromString(String string) {
                return string;
            }
        };

        TextFormatter<String> formatter = new TextFormatter<>(converter);
        applicationNameLabel.setTextFormatter(formatter);

        // An external name change is pushed into the formatter and so passes through toString too.
        // While the field is editable, that name is also sent to changeConfigurationName.
        fxController.configurationNameProperty().addListener((observable, oldValue, newValue) -> {
            formatter.setValue(newValue);
        });


        // With the root hidden, the root item's children appear as the top-level rows.
        channelSelectionTable.showRootProperty().set(false);
        channelSelectionTable.editableProperty().bind(fxController.editorEnabledProperty());

        // A single click on a selection cell is enough to request the change. Double clicks are
        // ignored, because their click count is 2.
        channelSelectionTable.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if(event.getClickCount() == 1){
                handleSelectionEvent();
            }
        });

        // Enter gives keyboard users the same action as a click on the selected cell.
        channelSelectionTable.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode().equals(KeyCode.ENTER)){
                handleSelectionEvent();
            }
        });
        // On gaining focus with nothing selected, the first cell is selected so that Enter has a
        // target without a prior click.
        channelSelectionTable.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && channelSelectionTable.getSelectionModel().isEmpty()){
                channelSelectionTable.getSelectionModel().selectFirst();
            }
        });

        // Each cell's disabled state follows the controller's addChannelEnabled flag, and its
        // empty-string pseudo-class follows the text.
        daqSelectedColumn.setCellFactory(new Callback<TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String>, TreeTableCell<IFXOscilloscopeChannelSelectionModel, String>>() {
            @Override
            public TreeTableCell<IFXOscilloscopeChannelSelectionModel, String> call(TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String> param) {
                TreeTableCell<IFXOscilloscopeChannelSelectionModel, String> result = new TreeTableCell<IFXOscilloscopeChannelSelectionModel, String>(){
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setText(item);

                        // Cells are reused for other rows. An empty cell must drop the binding
                        // from its previous item, be re-enabled and clear the pseudo-class, or it
                        // would keep the old row's state.
                        if(empty || item == null){
                            this.disableProperty().unbind();
                            this.disableProperty().set(false);
                            changeEmptyStringTo(this,false);
                        }
                        else{
                            // For example, an item of "" sets the pseudo-class, while any marker
                            // text clears it. Binding again on the next update replaces the
                            // earlier binding.
                            changeEmptyStringTo(this,item.isEmpty());
                            this.disableProperty().bind(fxController.addChannelEnabledProperty().not());
                        }
                    }
                };
                return result;
            }
        });

        // Works like the acquisition column, but disabled cells follow addTriggerEnabled instead.
        triggerSelectedColumn.setCellFactory(new Callback<TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String>, TreeTableCell<IFXOscilloscopeChannelSelectionModel, String>>() {
            @Override
            public TreeTableCell<IFXOscilloscopeChannelSelectionModel, String> call(TreeTableColumn<IFXOscilloscopeChannelSelectionModel, String> param) {
                TreeTableCell<IFXOscilloscopeChannelSelectionModel, String> result = new TreeTableCell<IFXOscilloscopeChannelSelectionModel, String>(){
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setText(item);

                        if(empty || item == null){
                            this.disableProperty().unbind();
                            this.disableProperty().set(false);
                            changeEmptyStringTo(this,false);
                        }
                        else{
                            changeEmptyStringTo(this,item.isEmpty());
                            this.disableProperty().bind(fxController.addTriggerEnabledProperty().not());
                        }
                    }
                };
                return result;
            }
        });
        // The rows come from the controller's view-model property, so replacing that value swaps
        // the whole tree.
        channelSelectionTable.rootProperty().bind(fxController.channelSelectionViewModelProperty());
    }

    private void changeEmptyStringTo(TreeTableCell<IFXOscilloscopeChannelSelectionModel, String> node, boolean isEmpty) {
        node.pseudoClassStateChanged(emptyString, isEmpty);
    }

    private void commitConfigurationNameChange(String newName){
        remoteDeviceOscilloConfigController.changeConfigurationName(newName);
    }

    /**
     * Checks which column holds the selected cell and asks the remote controller to select that
     * row's channel for acquisition or as trigger. Rows with a negative remote index, or whose
     * channel is already selected for that role, send nothing, so repeated clicks do not resend.
     */
    private void handleSelectionEvent(){
        TreeTableView.TreeTableViewSelectionModel<IFXOscilloscopeChannelSelectionModel> selmod = channelSelectionTable.getSelectionModel();
        int index = selmod.getSelectedIndex();
        if(selmod.isSelected(index, daqSelectedColumn)){
            // The tree item's value can be null, so it is checked before its properties are read.
            IFXOscilloscopeChannelSelectionModel item = selmod.getModelItem(index).getValue();
            if(item != null){
                int remoteIndex = item.remoteIndexProperty().get();
                if( remoteIndex >= 0 && !item.acquisitionSelectedProperty().get()){
                    // Activate this channel for data acquisition:
                    remoteDeviceOscilloConfigController.selectChannelForAcquisition(remoteIndex);
                }
            }
        }
        else if(selmod.isSelected(index, triggerSelectedColumn)){
            IFXOscilloscopeChannelSelectionModel item = selmod.getModelItem(index).getValue();
            if(item != null){
                int remoteIndex = item.remoteIndexProperty().get();
                if( remoteIndex >= 0 && !item.triggerSelectedProperty().get()){
                    // Activate this channel as trigger channel:
                    remoteDeviceOscilloConfigController.selectChannelAsTrigger(remoteIndex);
                }
            }
        }
    }
}
