/*
 * Wraps one selectable channel bean as observable properties for a row of the acquisition channel
 * table. Read-only JavaBean adapters mirror the bean's name, full name, remote index, acquisition
 * flag, sampling time and maximum sampling time. One derived string gives the marker shown in the
 * selection column. detachXMLModel disposes the adapters so the bean is no longer observed.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeDaqChannelModel;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanFloatProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanFloatPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

public class FXOscilloscopeDaqChannelModel implements IFXOscilloscopeDaqChannelModel {

    private ReadOnlyJavaBeanStringProperty channelName;
    private ReadOnlyJavaBeanFloatProperty samplingTime;
    private ReadOnlyJavaBeanFloatProperty maxSamplingTime;
    private ReadOnlyJavaBeanBooleanProperty acquisitionSelected;
    private ReadOnlyJavaBeanStringProperty channelFullName;
    private ReadOnlyJavaBeanIntegerProperty remoteIndex;

    private StringProperty acquisitionSelectedView;

    /**
     * Each builder looks up the bean's getter for the named property and throws
     * NoSuchMethodException if the bean lacks it. The marker binding is created after
     * acquisitionSelected and remoteIndex, because it reads both.
     */
    public FXOscilloscopeDaqChannelModel(IOscilloscopeSelectableChannel modelBean) throws NoSuchMethodException {
        this.channelName = ReadOnlyJavaBeanStringPropertyBuilder.create()
                .bean(modelBean)
                .name("channelName")
                .build();
        this.channelFullName = ReadOnlyJavaBeanStringPropertyBuilder.create()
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
        this.acquisitionSelectedView = new SimpleStringProperty();
        // The binding recomputes only when acquisitionSelected changes, not when remoteIndex does.
        this.acquisitionSelectedView.bind(Bindings.createStringBinding(this::getAcquisitionViewValue, acquisitionSelected));
        this.samplingTime = ReadOnlyJavaBeanFloatPropertyBuilder.create()
                .bean(modelBean)
                .name("samplingTime")
                .build();
        this.maxSamplingTime = ReadOnlyJavaBeanFloatPropertyBuilder.create()
                .bean(modelBean)
                .name("maxSamplingTime")
                .build();
    }

    /**
     * Gives a marker only for acquired device channels. Otherwise it gives null, so the cell shows
     * no text rather than an empty string.
     */
    private String getAcquisitionViewValue(){
        return ((remoteIndex.get() >= 0) && (acquisitionSelected.get())) ?
                "\uf057" : null;
    }

    public ReadOnlyJavaBeanStringProperty channelNameProperty() {
        return channelName;
    }

    public ReadOnlyJavaBeanFloatProperty samplingTimeProperty() {
        return samplingTime;
    }

    public ReadOnlyJavaBeanFloatProperty maxSamplingTimeProperty() {
        return maxSamplingTime;
    }

    @Override
    public ReadOnlyJavaBeanBooleanProperty acquisitionSelectedProperty(){
        return acquisitionSelected;
    }

    @Override
    public ReadOnlyJavaBeanStringProperty channelFullNameProperty(){
        return channelFullName;
    }

    @Override
    public ReadOnlyJavaBeanIntegerProperty remoteIndexProperty(){
        return remoteIndex;
    }

    /**
     * After disposal, the adapters no longer follow the bean. The marker property stays bound to
     * the disposed acquisition adapter.
     */
    @Override
    public void detachXMLModel() {
        this.channelName.dispose();
        this.samplingTime.dispose();
        this.maxSamplingTime.dispose();
        this.acquisitionSelected.dispose();
        this.channelFullName.dispose();
        this.remoteIndex.dispose();
    }

    public ReadOnlyStringProperty acquisitionSelectedViewProperty() {
        return acquisitionSelectedView;
    }
}
