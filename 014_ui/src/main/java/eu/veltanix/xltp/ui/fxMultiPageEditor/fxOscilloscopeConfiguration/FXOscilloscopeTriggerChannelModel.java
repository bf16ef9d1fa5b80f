/*
 * Wraps an IOscilloscopeSelectableChannel in read-only JavaBean adapter properties for one trigger
 * channel row: name, full name, trigger type, threshold, selection flag and remote index. A
 * derived string property holds a fixed glyph string for channels that are selected and have a
 * non-negative remote index, and null for all others. detachXMLModel disposes the six adapters,
 * after which they stop following the channel bean.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeTriggerChannelModel;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

public class FXOscilloscopeTriggerChannelModel implements IFXOscilloscopeTriggerChannelModel {

	private ReadOnlyJavaBeanStringProperty channelName;
	private ReadOnlyJavaBeanStringProperty channelFullName;
	private ReadOnlyJavaBeanObjectProperty<EOscilloscopeTriggerType> triggerType;
	private ReadOnlyJavaBeanStringProperty triggerThreshold;
	private ReadOnlyJavaBeanBooleanProperty triggerSelected;
	private ReadOnlyJavaBeanIntegerProperty remoteIndex;
	
	private StringProperty triggerSelectedView;
	
	
	/**
	 * Each builder resolves its getter on the channel's class, and the first missing one throws
	 * NoSuchMethodException, so no object is created.
	 */
	public FXOscilloscopeTriggerChannelModel(IOscilloscopeSelectableChannel channelModel) throws NoSuchMethodException {
		super();
		this.channelName = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(channelModel)
				.name("channelName")
				.build();
		this.channelFullName = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(channelModel)
				.name("channelFullName")
				.build();
		this.triggerType = ReadOnlyJavaBeanObjectPropertyBuilder.<EOscilloscopeTriggerType>create()
				.bean(channelModel)
				.name("triggerType")
				.build();
		this.triggerSelected = ReadOnlyJavaBeanBooleanPropertyBuilder.create()
				.bean(channelModel)
				.name("triggerSelected")
				.build();
		this.triggerThreshold = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(channelModel)
				.name("triggerThreshold")
				.build();
		this.remoteIndex = ReadOnlyJavaBeanIntegerPropertyBuilder.create()
				.bean(channelModel)
				.name("remoteIndex")
				.build();	
		
		this.triggerSelectedView = new SimpleStringProperty();
		// The binding lists only triggerSelected as a dependency. A change to remoteIndex alone
		// does not recompute the view value; the index is read again the next time triggerSelected
		// changes.
		this.triggerSelectedView.bind(Bindings.createStringBinding(this::getTriggerViewValue,this.triggerSelected));
	}

	private String getTriggerViewValue() {
		// Both conditions must hold. For example, remoteIndex -1 with triggerSelected true gives
		// null, while remoteIndex 0 with triggerSelected true gives the glyph string.
		return remoteIndex.get() >= 0 && triggerSelected.get() ? "\uf057" : null;
	}	
	
	public ReadOnlyJavaBeanStringProperty channelNameProperty() {
		return channelName;
	}

	@Override
	public ReadOnlyJavaBeanObjectProperty<EOscilloscopeTriggerType> triggerTypeProperty() {
		return triggerType;
	}

	public ReadOnlyJavaBeanStringProperty triggerThresholdProperty() {
		return triggerThreshold;
	}

	public ReadOnlyJavaBeanBooleanProperty triggerSelectedProperty() {
		return triggerSelected;
	}

	@Override
	public ReadOnlyJavaBeanIntegerProperty remoteIndexProperty() {
		return remoteIndex;
	}
	
	@Override
	public ReadOnlyJavaBeanStringProperty channelFullNameProperty() {
		return channelFullName;
	}
	
	/**
	 * Disposing the adapters stops them from tracking the bean. triggerSelectedView stays bound to
	 * triggerSelected, but it gets no further updates from the channel.
	 */
	@Override
	public void detachXMLModel() {
		this.channelName.dispose();
		this.channelFullName.dispose();
		this.triggerType.dispose();
		this.triggerThreshold.dispose();
		this.triggerSelected.dispose();
		this.remoteIndex.dispose();		
	}

	public ReadOnlyStringProperty triggerSelectedViewProperty() {
		return triggerSelectedView;
	}
	
}
