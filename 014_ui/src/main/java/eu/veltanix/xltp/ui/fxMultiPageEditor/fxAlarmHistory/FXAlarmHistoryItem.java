/*
 * Wraps one alarm history entry as JavaFX properties for the table's columns, reading name,
 * severity, description and timestamp once in the constructor. The timestamp is turned into a "DD
 * days HH:MM:SS" text, with a fraction for sub-second units. Each source snapshot becomes an
 * FXAlarmHistoryItemSnapshot, and the controller copies these into the details table when the item
 * is selected.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxAlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryTimeStamp;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class FXAlarmHistoryItem {
	
	/**
	 * The property is named "selection" and starts out unselected.
	 */
	private SimpleBooleanProperty selected = new SimpleBooleanProperty(this, "selection", false);
	private SimpleStringProperty name;
	private SimpleStringProperty severity;
	private SimpleStringProperty timeStamp;
	private SimpleStringProperty description;
	
	private List<FXAlarmHistoryItemSnapshot> snapshots;
	
	public FXAlarmHistoryItem(IAlarmHistoryEntryXMLNode sourceNode){
		name = new SimpleStringProperty(sourceNode.getName());
		severity = new SimpleStringProperty(sourceNode.getSeverity());
		timeStamp = new SimpleStringProperty(computeTime(sourceNode.getTimeStamp()));
		description = new SimpleStringProperty(sourceNode.getDescription());
		
		snapshots = new ArrayList<>();
		for(IAlarmHistorySnapshotXMLNode item: sourceNode.getSnapshots()){
			snapshots.add(new FXAlarmHistoryItemSnapshot(item));
		}
	}
	
	/**
	 * The controller calls this on every item in preDestroy; the item holds nothing that needs
	 * releasing there.
	 */
	public void detachFromDataModel() {
	}
	
	/**
	 * Splits the raw value into whole seconds and a zero-padded fraction. For example, unit msec
	 * with value 90061001 gives factor 1000 and fraction "001". Its 90061 seconds become "01 days
	 * 01:01:01.001".
	 */
	private String computeTime(IAlarmHistoryTimeStamp time){
		String result = "";
		
		long timeFactor = 0;
		String fractional = null;
		
		// Unit names are matched exactly and are case-sensitive. "sec" sets no fraction, so whole
		// seconds print without a dot.
		if(time.getUnit().equals("nsec")){
			timeFactor = 1_000_000_000;
			fractional = String.format("%09d", time.getValue() % timeFactor);
		}else if(time.getUnit().equals("usec")){
			timeFactor = 1_000_000;
			fractional = String.format("%06d", time.getValue() % timeFactor);
		}else if(time.getUnit().equals("msec")){
			timeFactor = 1_000;
			fractional = String.format("%03d", time.getValue() % timeFactor);
		}else if(time.getUnit().equals("sec")){
			timeFactor = 1;
		}
		
		// A factor still at zero means the unit was not recognised; the raw number is shown and no
		// fraction is added.
		if( timeFactor != 0){
			result = this.parseTimeInSeconds( (time.getValue()/ timeFactor));
		}
		else{
			// unknown unit: show the raw value
			result = String.valueOf(time.getValue());
		}
		
		if(fractional != null){
			result += "." + fractional;
		}
		
		return result;
	}
	
	/**
	 * Days are not wrapped and are padded to at least two digits. Hours wrap at 24, and minutes
	 * and seconds wrap at 60.
	 */
	private String parseTimeInSeconds(long time){
		String result = "";
		long days = time / 86400;
		long hours = (time / 3600) % 24;
		long minutes = (time / 60) % 60;
		long seconds = time % 60;
		
		result = String.format("%02d", days);
		result += " days ";	
		result += String.format("%02d", hours);		
		result += ":";	
		result += String.format("%02d", minutes);		
		result += ":";	
		result += String.format("%02d", seconds);		
		
		return result;

	}
	
	/*
	 * accessors
	 */
	public SimpleStringProperty nameProperty(){
		return name;
	}
	
	public SimpleBooleanProperty selectedProperty(){
		return selected;
	}

	public SimpleStringProperty severityProperty() {
		return severity;
	}

	public SimpleStringProperty timeStampProperty() {
		return timeStamp;
	}

	public SimpleStringProperty descriptionProperty() {
		return description;
	}

	/**
	 * Returns the item's own list; the controller adds its contents to the details table rather
	 * than using the list itself.
	 */
	public List<FXAlarmHistoryItemSnapshot> getSnapShots() {
		return snapshots;
	}

}
