package eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

/**
 * One line of the device info table: the label of a device info property
 * and its value, read from the device info bean.
 */
public class FXDeviceInfoItem {
	private ReadOnlyStringWrapper name;
	private ReadOnlyJavaBeanStringProperty value;

	public FXDeviceInfoItem(String propertyName, IXmlDeviceInfo devInfo) throws NoSuchMethodException {
		this.name = new ReadOnlyStringWrapper(getDisplayName(propertyName));
		this.value = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(devInfo)
				.name(propertyName)
				.build();
	}

	/** "paramTableSignature" gives "Param Table Signature", "applicationUUID" gives "Application UUID". */
	static String getDisplayName(String propertyName) {
		String words = propertyName.replaceAll("([a-z])([A-Z])", "$1 $2");
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	public ReadOnlyStringProperty nameProperty() { return name.getReadOnlyProperty(); }
	public ReadOnlyStringProperty valueProperty() { return value; }

	public void detachFromDataModel() {
		value.dispose();
	}

}
