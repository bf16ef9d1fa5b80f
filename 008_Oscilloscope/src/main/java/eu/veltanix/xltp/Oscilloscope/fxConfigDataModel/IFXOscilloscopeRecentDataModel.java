/*
 * Read-only row for one recent oscilloscope configuration: its name as a bean adapter, date and
 * time as two separate plain string properties, and the IOscilloscopeModelIdentifier behind the
 * row via getNodeBean.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfigDataModel;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;

public interface  IFXOscilloscopeRecentDataModel {

	public ReadOnlyJavaBeanStringProperty configNameProperty();

	public ReadOnlyStringProperty dateProperty();

	public ReadOnlyStringProperty timeProperty();

	public IOscilloscopeModelIdentifier getNodeBean();
}
