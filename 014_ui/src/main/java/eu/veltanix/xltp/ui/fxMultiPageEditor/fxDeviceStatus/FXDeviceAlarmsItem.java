/*
 * Exposes one annotations event bean as four read-only JavaFX properties for name, severity,
 * description and the active flag, each adapted from the bean's getters so that table columns can
 * bind to them. detachFromDataModel disposes all four adapters and is called before an item is
 * dropped.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

public class FXDeviceAlarmsItem {
	private ReadOnlyJavaBeanStringProperty eventName;
	private ReadOnlyJavaBeanStringProperty eventSeverity;
	private ReadOnlyJavaBeanStringProperty eventDescription;
	private ReadOnlyJavaBeanBooleanProperty eventActive;

	/**
	 * Each builder finds the getter for its property name on the bean by reflection and throws
	 * NoSuchMethodException if none exists, so the bean must have readers for all four names.
	 */
	public FXDeviceAlarmsItem(IXmlAnnotationsEvent bean) throws NoSuchMethodException {
		this.eventName        = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(bean)
				.name("eventName")
				.build();
		this.eventSeverity        = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(bean)
				.name("eventSeverity")
				.build();
		this.eventDescription        = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(bean)
				.name("eventDescription")
				.build();
		this.eventActive       = ReadOnlyJavaBeanBooleanPropertyBuilder.create()
				.bean(bean)
				.name("active")
				.build();
	}

	public ReadOnlyStringProperty eventNameProperty() { return eventName; }
	public ReadOnlyStringProperty eventSeverityProperty() { return eventSeverity; }
	public ReadOnlyStringProperty eventDescriptionProperty() { return eventDescription; }
	public ReadOnlyBooleanProperty activeProperty() { return eventActive; }

	/**
	 * After disposal the adapters no longer follow the bean, so the item must not be shown again.
	 */
	public void detachFromDataModel() {
		eventName.dispose();
		eventSeverity.dispose();
		eventDescription.dispose();
		eventActive.dispose();
	}

}
