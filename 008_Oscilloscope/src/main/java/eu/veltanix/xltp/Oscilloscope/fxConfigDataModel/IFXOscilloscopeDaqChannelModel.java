/*
 * Read-only JavaFX view of one data-acquisition channel: its names, remote index, acquisition
 * flag, and a float sampling time with its maximum. The bean-adapter properties follow a wrapped
 * Java bean's getters.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfigDataModel;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanFloatProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;

public interface IFXOscilloscopeDaqChannelModel {

	public ReadOnlyJavaBeanStringProperty channelNameProperty();

	public ReadOnlyJavaBeanFloatProperty samplingTimeProperty();

	public ReadOnlyJavaBeanFloatProperty maxSamplingTimeProperty();

	public ReadOnlyJavaBeanBooleanProperty acquisitionSelectedProperty();

	public ReadOnlyJavaBeanStringProperty channelFullNameProperty();

	void detachXMLModel();

	/**
	 * Plain string companion of acquisitionSelectedProperty, not a bean adapter.
	 */
	ReadOnlyStringProperty acquisitionSelectedViewProperty();

	public ReadOnlyJavaBeanIntegerProperty remoteIndexProperty();
}
