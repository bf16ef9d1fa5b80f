/*
 * Adapts one IOscilloscopeModelIdentifier into JavaFX properties for a row of the recent data
 * table. The name and the save time are read-only JavaBean adapters over the bean's
 * configurationName and configSaveTime properties. The date and time strings are bound to the
 * save-time adapter, so they are reformatted whenever it reports a change. Construction fails with
 * NoSuchMethodException when the bean lacks a required getter.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeRecentDataModel;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

public class FXOscilloscopeRecentDataModel implements IFXOscilloscopeRecentDataModel {
	
	private IOscilloscopeModelIdentifier nodeBean;
	
	private ReadOnlyJavaBeanStringProperty configName;
	
	private ReadOnlyJavaBeanObjectProperty<ZonedDateTime> dateTime;
	
	private StringProperty date;
	
	private StringProperty time;
	
	public FXOscilloscopeRecentDataModel(IOscilloscopeModelIdentifier nodeBean) throws NoSuchMethodException {
		super();
		this.nodeBean = nodeBean;
				
		// The builder looks up the getter for configurationName on the bean's class when build is
		// called, which is where NoSuchMethodException can come from.
		configName = ReadOnlyJavaBeanStringPropertyBuilder.create()
				.bean(nodeBean)
				.name("configurationName")
				.build();
		
		dateTime = ReadOnlyJavaBeanObjectPropertyBuilder.<ZonedDateTime>create()
				.bean(nodeBean)
				.name("configSaveTime")
				.build();		
		
		date = new SimpleStringProperty();
		time = new SimpleStringProperty();
		
		// Both bindings list dateTime as their only dependency, so the two strings recompute
		// together whenever the save time changes.
		date.bind(Bindings.createStringBinding(this::getFormattedDate, dateTime));
		time.bind(Bindings.createStringBinding(this::getFormattedTime, dateTime));
		
	}
	
	@Override
	public IOscilloscopeModelIdentifier getNodeBean() {
		return nodeBean;
	}

	/**
	 * This formats the save time with the year-month-day pattern and falls back to an empty string
	 * when no save time is set, so the cell shows blank.
	 */
	private String getFormattedDate() {
		return dateTime.getValue() != null ? 
				DateTimeFormatter.ofPattern("yyyy-MM-dd").format(dateTime.getValue()) :
				"";
	}
	
	/**
	 * This uses the same null rule as the date, with a 24-hour hours:minutes:seconds pattern.
	 */
	private String getFormattedTime() {
		return dateTime.getValue() != null ?
				DateTimeFormatter.ofPattern("HH:mm:ss").format(dateTime.getValue()) :
				"";
	}
	
	public ReadOnlyJavaBeanStringProperty configNameProperty() {
		return configName;
	}

	public ReadOnlyStringProperty dateProperty() {
		return date;
	}

	public ReadOnlyStringProperty timeProperty() {
		return time;
	}
	
}
