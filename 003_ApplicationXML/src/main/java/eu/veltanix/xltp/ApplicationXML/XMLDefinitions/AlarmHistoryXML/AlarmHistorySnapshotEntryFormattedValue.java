/*
 * JAXB mapping for a formatted snapshot value: the format string becomes an attribute and the
 * value becomes the element's text, so no child elements are involved.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotEntryFormattedValue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Formatted value of a snapshot, as in {@code <FormattedValue format="%d">42</FormattedValue>}
 */
@XmlType(propOrder = { "format", "value" }, factoryClass = ObjectFactory.class, factoryMethod = "createIAlarmHistorySnapshotEntryFormattedValue")
@XmlAccessorType(XmlAccessType.NONE)
public class AlarmHistorySnapshotEntryFormattedValue implements IAlarmHistorySnapshotEntryFormattedValue {

	private String format;
	private String value;

	@XmlAttribute(name = "format")
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}

	// XmlValue maps the text content, so this class may carry attributes beside it but no child
	// elements.
	@XmlValue
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
