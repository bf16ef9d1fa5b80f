/*
 * Read-only JavaFX view of one trigger channel: names, remote index, whether it is selected for
 * triggering, its trigger type as EOscilloscopeTriggerType, and its threshold. The threshold is a
 * string property, not a numeric one, so any parsing into a number happens outside this interface.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfigDataModel;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;

public interface IFXOscilloscopeTriggerChannelModel {

	public ReadOnlyJavaBeanStringProperty channelNameProperty();

	public ReadOnlyJavaBeanStringProperty triggerThresholdProperty();

	public ReadOnlyJavaBeanBooleanProperty triggerSelectedProperty();

	public ReadOnlyJavaBeanIntegerProperty remoteIndexProperty();

	public ReadOnlyJavaBeanStringProperty channelFullNameProperty();

	public ReadOnlyJavaBeanObjectProperty<EOscilloscopeTriggerType> triggerTypeProperty();

	public void detachXMLModel();

	/**
	 * String companion of triggerSelectedProperty, typed as a plain ReadOnlyStringProperty and not
	 * as a bean adapter.
	 */
	public ReadOnlyStringProperty triggerSelectedViewProperty();
}
