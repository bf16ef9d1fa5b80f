/*
 * JAXB mapping for one variable snapshot inside an alarm event. The child elements are written in
 * the order Name, Type, RawValue, FormattedValue, Um, Description, whatever order the getters have
 * in the class. Only the annotated getters are mapped. The raw value stays plain text, while the
 * formatted value is a nested element with its own format attribute.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotEntryFormattedValue;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotXMLNode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * AlarmHistory snapshot: the value of one variable taken when the alarm was raised
 */
@XmlType(propOrder = { "name", "type", "rawValue", "formattedValue", "um", "description" }, factoryClass = ObjectFactory.class, factoryMethod = "createIAlarmHistorySnapshotXMLNode")
@XmlAccessorType(XmlAccessType.NONE)
public class AlarmHistorySnapshotXMLNode implements IAlarmHistorySnapshotXMLNode {

	private String name;
	private String description;
	private String um;
	private String type;
	private String rawValue;
	private IAlarmHistorySnapshotEntryFormattedValue formattedValue;

	@XmlElement(name = "Name")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "Description")
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	@XmlElement(name = "Um")
	public String getUm() {
		return um;
	}
	public void setUm(String um) {
		this.um = um;
	}

	@XmlElement(name = "Type")
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	// Naming AlarmHistorySnapshotEntryFormattedValue lets JAXB create the nested object behind the
	// interface type when reading.
	@XmlElement(name = "FormattedValue", type = AlarmHistorySnapshotEntryFormattedValue.class)
	public IAlarmHistorySnapshotEntryFormattedValue getFormattedValue() {
		return formattedValue;
	}
	public void setFormattedValue(IAlarmHistorySnapshotEntryFormattedValue formattedValue) {
		this.formattedValue = formattedValue;
	}

	// Kept as text, so no number parsing happens here, whatever Type says.
	@XmlElement(name = "RawValue")
	public String getRawValue() {
		return rawValue;
	}
	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}
}
