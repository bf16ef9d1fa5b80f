/*
 * JAXB mapping for an event time stamp: the count is the element's text and the unit is an
 * attribute. The unit string is stored without any check here.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryTimeStamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * AlarmHistory time stamp, as in {@code <TimeStamp unit="msec">123456</TimeStamp>}.
 * The unit is one of "nsec", "usec", "msec" or "sec"
 */
@XmlType(propOrder = { "unit", "value" }, factoryClass = ObjectFactory.class, factoryMethod = "createIAlarmHistoryTimeStamp")
@XmlAccessorType(XmlAccessType.NONE)
public class AlarmHistoryTimeStamp implements IAlarmHistoryTimeStamp {

	// A primitive long, so an unset value reads as 0, never null.
	private long value;
	private String unit;

	@XmlValue
	public long getValue() {
		return value;
	}
	public void setValue(long timeStamp) {
		this.value = timeStamp;
	}

	@XmlAttribute(name = "unit")
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
