/*
 * Declares the read-only JavaFX properties a parameter tree node exposes to the editor, so views
 * can observe and bind to them but cannot set them through this type.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;

public interface IFxParamTableEditorTreeNode {
	
	public ReadOnlyStringProperty varTypeProperty();

	/**
	 * The current, setup and default values are all strings, whatever type varTypeProperty
	 * reports.
	 */
	public ReadOnlyStringProperty currentValueProperty();
	public ReadOnlyStringProperty setupValueProperty();
	public ReadOnlyStringProperty defaultValueProperty();

	public ReadOnlyStringProperty descriptionProperty();
	public ReadOnlyStringProperty unitOfMeasurementProperty();

	/**
	 * Held as a primitive int, so it can never be null.
	 */
	public ReadOnlyIntegerProperty remoteIndexProperty();

	public ReadOnlyStringProperty copyToSetupLabelProperty();
	public ReadOnlyStringProperty copyToRemoteLabelProperty();
	public ReadOnlyStringProperty setupValueLabelProperty();
	
	
	public ReadOnlyObjectProperty<FxXmlAnnotationsBase> xltpNoteProperty();
	public ReadOnlyObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNoteProperty();

	public ReadOnlyStringProperty displayNameProperty();
	public ReadOnlyBooleanProperty readOnlyProperty();

	public Object getBean();
	public void detachFromDataModel();
}
