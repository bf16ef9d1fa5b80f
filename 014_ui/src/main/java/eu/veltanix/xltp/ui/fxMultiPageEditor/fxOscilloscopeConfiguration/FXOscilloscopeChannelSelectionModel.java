/*
 * Wraps one selectable channel bean as observable properties for a row of the channel selection
 * tree. Read-only JavaBean adapters mirror the bean's name, full name, remote index, selection
 * flags and description. Derived string properties give the display name and the marker text shown
 * in the two selection columns. After injection, rows with a non-negative remote index hand their
 * selection flag changes to the config controller's listeners, and they remove those listeners
 * again before destruction. detachXMLModel disposes the adapters to release the bean.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeChannelSelectionModel;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

public class FXOscilloscopeChannelSelectionModel implements IFXOscilloscopeChannelSelectionModel {

    private StringProperty displayName;

    private ReadOnlyJavaBeanStringProperty channelName;
    private ReadOnlyJavaBeanStringProperty channelFullName;
    private ReadOnlyJavaBeanBooleanProperty acquisitionSelected;
    private ReadOnlyJavaBeanBooleanProperty triggerSelected;
    private ReadOnlyJavaBeanIntegerProperty remoteIndex;
    private ReadOnlyJavaBeanStringProperty channelDescription;

    private StringProperty acquisitionSelectedView;
    private StringProperty triggerSelectedView;

    @Inject
    private FXOscilloscopeConfigController fxController;

    /**
     * Each builder looks up the bean's getter for the given property name and throws
     * NoSuchMethodException if the bean lacks it.
     */
    public FXOscilloscopeChannelSelectionModel(IOscilloscopeSelectableChannel modelBean) throws NoSuchMethodException {
        channelName = ReadOnlyJavaBeanStringPropertyBuilder.create()
                .bean(modelBean)
                .name("channelName")
                .build();
        channelFullName = ReadOnlyJavaBeanStringPropertyBuilder.create()
                .bean(modelBean)
                .name("channelFullName")
                .build();
        this.remoteIndex = ReadOnlyJavaBeanIntegerPropertyBuilder.create()
                .bean(modelBean)
                .name("remoteIndex")
                .build();
        this.acquisitionSelected = ReadOnlyJavaBeanBooleanPropertyBuilder.create()
                .bean(modelBean)
                .name("acquisitionSelected")
                .build();
        this.triggerSelected = ReadOnlyJavaBeanBooleanPropertyBuilder.create()
                .bean(modelBean)
                .name("triggerSelected")
                .build();
        this.displayName = new SimpleStringProperty();
        // Rows with a remote index show only the text after the last dot of the full name, so
        // "a.b.CH1" becomes "CH1". A name without a dot gives lastIndexOf -1, and the substring
        // then starts at 0, which keeps the whole name. That short name is computed once here,
        // while the otherwise branch follows later changes to the full name. Rows with a negative
        // index show the full name.
        this.displayName.bind(
                Bindings.when(remoteIndex.greaterThanOrEqualTo(0))
                        .then( channelFullName.get().substring( (channelFullName.get().lastIndexOf(".")) + 1) )
                        .otherwise(channelFullName)
        );
        // automatically updates the property when a field in the rowModel changes
        this.channelDescription = ReadOnlyJavaBeanStringPropertyBuilder.create()
                .bean(modelBean)
                .name("channelDescription")
                .build();

        this.acquisitionSelectedView = new SimpleStringProperty();
        // The binding depends only on acquisitionSelected, so the marker is recomputed when that
        // flag changes but not when remoteIndex alone changes.
        this.acquisitionSelectedView.bind(Bindings.createStringBinding(this::getAcquisitionViewValue, acquisitionSelected));

        this.triggerSelectedView = new SimpleStringProperty();
        this.triggerSelectedView.bind(Bindings.createStringBinding(this::getTriggerViewValue,triggerSelected));
    }

    /**
     * Gives a marker string for channels that exist on the device and are not yet acquired, and
     * gives "" otherwise. The "" value is what makes the controller's cell set its empty-string
     * pseudo-class.
     */
    private String getAcquisitionViewValue(){
        return ((remoteIndex.get() >= 0) && (! acquisitionSelected.get())) ?
                "\uf83e\uf067" : "";
    }

    /**
     * Same rule as the acquisition marker, applied to the trigger flag with its own marker string.
     */
    private String getTriggerViewValue(){
        return ((remoteIndex.get() >= 0) && (! triggerSelected.get())) ?
                "\uf0e7\uf067" : "";
    }

    /**
     * Only rows with a non-negative remote index are wired to the controller's listeners. This
     * runs after injection because fxController is not yet set in the constructor.
     */
    @PostConstruct
    public void channelSelectionPostConstruct(){
        if(remoteIndex.get() >= 0){
            this.triggerSelected.addListener(fxController.getTriggerSelectionListener());
            this.acquisitionSelected.addListener(fxController.getAcquisitionSelectionListener());
        }
    }

    /**
     * Removal only detaches the listeners if the controller's getters return the same instances
     * that were added in channelSelectionPostConstruct.
     */
    @PreDestroy
    public void channelSelectionPreDestroy(){
        if(remoteIndex.get() >= 0){
            this.triggerSelected.removeListener(fxController.getTriggerSelectionListener());
            this.acquisitionSelected.removeListener(fxController.getAcquisitionSelectionListener());
        }
    }

    public ReadOnlyStringProperty displayNameProperty() {
        return displayName;
    }

    public ReadOnlyJavaBeanStringProperty channelFullNameProperty() {
        return channelFullName;
    }

    public ReadOnlyJavaBeanStringProperty channelNameProperty() {
        return channelName;
    }

    @Override
    public ReadOnlyJavaBeanBooleanProperty acquisitionSelectedProperty() {
        return acquisitionSelected;
    }

    @Override
    public ReadOnlyJavaBeanBooleanProperty triggerSelectedProperty() {
        return triggerSelected;
    }

    public ReadOnlyStringProperty acquisitionSelectedViewProperty() {
        return acquisitionSelectedView;
    }

    public ReadOnlyStringProperty triggerSelectedViewProperty() {
        return triggerSelectedView;
    }

    public ReadOnlyJavaBeanStringProperty channelDescriptionProperty() {
        return channelDescription;
    }

    @Override
    public ReadOnlyJavaBeanIntegerProperty remoteIndexProperty() {
        return remoteIndex;
    }

    /**
     * Disposing each adapter stops it from listening to the bean. The derived display and marker
     * properties stay bound to the disposed adapters.
     */
    @Override
    public void detachXMLModel() {
        channelName.dispose();
        channelFullName.dispose();
        acquisitionSelected.dispose();
        triggerSelected.dispose();
        remoteIndex.dispose();
        channelDescription.dispose();
    }
}
