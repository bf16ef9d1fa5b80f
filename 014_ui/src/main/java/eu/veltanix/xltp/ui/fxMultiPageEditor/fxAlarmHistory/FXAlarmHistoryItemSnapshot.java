/*
 * Holds one snapshot row of the details table: name, formatted value, unit and description, as
 * JavaFX properties. The no-argument constructor leaves every property empty and serves as the
 * blank placeholder row.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxAlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotXMLNode;

import javafx.beans.property.SimpleStringProperty;

public class FXAlarmHistoryItemSnapshot {

	private SimpleStringProperty name;
	private SimpleStringProperty value;
	private SimpleStringProperty unit;
	private SimpleStringProperty description;
	
	public FXAlarmHistoryItemSnapshot(IAlarmHistorySnapshotXMLNode item) {
		name = new SimpleStringProperty(item.getName());
		// The value column shows the snapshot's formatted value, not its raw value.
		value = new SimpleStringProperty(item.getFormattedValue().getValue());
		unit = new SimpleStringProperty(item.getUm());
		description = new SimpleStringProperty(item.getDescription());
	}
	
	/**
	 * All four properties hold null, so the placeholder row shows no text.
	 */
	public FXAlarmHistoryItemSnapshot(){
		name = new SimpleStringProperty();
		value = new SimpleStringProperty();
		unit = new SimpleStringProperty();
		description = new SimpleStringProperty();
	}
	
	public SimpleStringProperty nameProperty() {
		return name;
	}

	public SimpleStringProperty valueProperty() {
		return value;
	}

	public SimpleStringProperty unitProperty() {
		return unit;
	}
	public SimpleStringProperty descriptionProperty() {
		return description;
	}

}
