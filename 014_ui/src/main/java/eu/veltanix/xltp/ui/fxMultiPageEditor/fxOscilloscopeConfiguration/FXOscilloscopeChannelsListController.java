/*
 * Lists the channels chosen for data acquisition and lets the user remove a channel or edit its
 * sampling time. Rows, the editable state and the data come from the injected
 * FXOscilloscopeConfigController. Changes go as requests to the remote device controller rather
 * than into the rows. Removal can start from a single click on the selection column or from the
 * start of an edit there. Sampling-time edits are committed through a float text-field cell.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeDaqChannelModel;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;
import javafx.util.converter.FloatStringConverter;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class FXOscilloscopeChannelsListController extends AbstractFXController {

    @FXML
    private TableView<IFXOscilloscopeDaqChannelModel> selectedChannelsTable;

    @FXML
    private TableColumn<IFXOscilloscopeDaqChannelModel, String> daqChannelNameColumn;

    @FXML
    private TableColumn<IFXOscilloscopeDaqChannelModel, Float> samplingTimeColumn;

    @FXML
    private TableColumn<IFXOscilloscopeDaqChannelModel, Float> maxSamplingTimeColumn;

    @FXML
    private TableColumn<IFXOscilloscopeDaqChannelModel, String> daqSelectedColumn;

    @Inject
    private FXOscilloscopeConfigController fxController;

    @Inject
    private IRemoteDeviceOscilloConfigController remoteDeviceOscilloConfigController;

    /**
     * Only the sampling-time and selection columns are editable. Even these edit only while the
     * table is editable, which follows the editor-enabled flag.
     */
    public void initialize(){
        daqChannelNameColumn.setSortable(false);
        samplingTimeColumn.setSortable(false);
        maxSamplingTimeColumn.setSortable(false);
        daqSelectedColumn.setSortable(false);
        samplingTimeColumn.setEditable(true);
        daqSelectedColumn.setEditable(true);
    }

    @PostConstruct
    public void postConstruct(){
        // Cell selection lets handleSelectionEvent tell which column was clicked.
        selectedChannelsTable.getSelectionModel().setCellSelectionEnabled(true);
        selectedChannelsTable.itemsProperty().bind(fxController.daqChannelSelectionProperty());
        selectedChannelsTable.editableProperty().bind(fxController.editorEnabledProperty());


        selectedChannelsTable.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if(event.getClickCount() == 1){
                handleSelectionEvent();
            }
        });
        // Selecting the first cell on focus gives keyboard input a target when nothing was
        // selected yet.
        selectedChannelsTable.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && selectedChannelsTable.getSelectionModel().isEmpty()){
                selectedChannelsTable.getSelectionModel().selectFirst();
            }
        });

        initializeCellsFactories();
    }

    /**
     * Only a click on the selection column removes a channel. A click on any other column does
     * nothing.
     */
    private void handleSelectionEvent(){
        TableView.TableViewSelectionModel<IFXOscilloscopeDaqChannelModel> selmod = selectedChannelsTable.getSelectionModel();
        int index = selmod.getSelectedIndex();
        if(selmod.isSelected(index, daqSelectedColumn)){
            this.removeChannelFromAcquisition(selmod.getSelectedItem());
        }
    }

    /**
     * Only device channels that are currently acquired are sent for removal. A null row, a
     * negative index or an already removed channel is ignored.
     */
    private void removeChannelFromAcquisition(IFXOscilloscopeDaqChannelModel item) {
        if(item != null){
            int remoteIndex = item.remoteIndexProperty().get();
            if( remoteIndex >= 0 && item.acquisitionSelectedProperty().get()){
                remoteDeviceOscilloConfigController.removeChannelFromAcquisition(remoteIndex);
            }
        }
    }

    private void initializeCellsFactories() {
        // Starting an edit on the selection column, for example from the keyboard, removes the
        // channel instead of opening an editor. Consuming the event keeps the edit from going on.
        daqSelectedColumn.setOnEditStart(event -> {
            removeChannelFromAcquisition(event.getRowValue());
            event.consume();
        });
        // Sends the committed float for the row's remote index, then gives focus back to the table
        // so keyboard navigation can continue.
        samplingTimeColumn.setOnEditCommit(event -> {
            IFXOscilloscopeDaqChannelModel selectedNode = event.getRowValue();
            if(selectedNode != null){
                int remoteIndex = selectedNode.remoteIndexProperty().get();
                remoteDeviceOscilloConfigController.changeChannelSamplingTime(remoteIndex, event.getNewValue());
            }
            selectedChannelsTable.requestFocus();
        });
        samplingTimeColumn.setOnEditCancel(event -> {
            selectedChannelsTable.requestFocus();
        });
        // FloatStringConverter turns blank text into null and throws NumberFormatException for
        // text that is not a number.
        samplingTimeColumn.setCellFactory(new Callback<TableColumn<IFXOscilloscopeDaqChannelModel, Float>, TableCell<IFXOscilloscopeDaqChannelModel, Float>>() {
            @Override
            public TableCell<IFXOscilloscopeDaqChannelModel, Float> call(TableColumn<IFXOscilloscopeDaqChannelModel, Float> param) {
                return new FXTextFieldTableCell<>(new FloatStringConverter());
            }
        });
    }
}
