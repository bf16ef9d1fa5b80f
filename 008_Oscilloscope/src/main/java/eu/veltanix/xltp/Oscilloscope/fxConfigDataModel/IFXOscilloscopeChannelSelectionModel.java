/*
 * Read-only JavaFX view of one oscilloscope channel offered for selection, exposing its names,
 * description, remote index and whether it is selected for acquisition and for trigger. Most
 * members are JavaBean adapter properties, so they follow the getters of a wrapped Java bean
 * instead of holding values of their own.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfigDataModel;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;

public interface IFXOscilloscopeChannelSelectionModel {

	/**
	 * Unlike the bean-adapter members, the display name is a plain ReadOnlyStringProperty.
	 */
	public ReadOnlyStringProperty displayNameProperty();

	public ReadOnlyJavaBeanStringProperty channelFullNameProperty();

	public ReadOnlyJavaBeanStringProperty channelNameProperty();

	public ReadOnlyJavaBeanBooleanProperty acquisitionSelectedProperty();

	public ReadOnlyJavaBeanBooleanProperty triggerSelectedProperty();

	public ReadOnlyJavaBeanStringProperty channelDescriptionProperty();

	public ReadOnlyJavaBeanIntegerProperty remoteIndexProperty();

	public void detachXMLModel();

	/**
	 * String companions of the two boolean selections, typed as plain ReadOnlyStringProperty and
	 * not as bean adapters.
	 */
	public ReadOnlyStringProperty acquisitionSelectedViewProperty();

	public ReadOnlyStringProperty triggerSelectedViewProperty();

}
