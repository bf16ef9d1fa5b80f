/*
 * JAXB mapping for one alarm history event: its name, severity, time stamp, description and list
 * of variable snapshots, written as child elements in that order. Access type NONE means only the
 * annotated getters reach the XML. JAXB builds instances through the ObjectFactory method named in
 * XmlType. The interface-typed properties name a concrete class in their annotations so JAXB knows
 * what to create on unmarshalling.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryTimeStamp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * AlarmHistory entry: one "Event" of the "Events" list, with the snapshots of
 * the variables taken when the alarm was raised
 */
@XmlType(propOrder = { "name", "severity", "timeStamp", "description", "snapshots" }, factoryClass = ObjectFactory.class, factoryMethod = "createIAlarmHistoryEntryXMLNode")
@XmlAccessorType(XmlAccessType.NONE)
public class AlarmHistoryEntryXMLNode implements IAlarmHistoryEntryXMLNode {

	private String name;
	private String severity;
	private String description;
	private IAlarmHistoryTimeStamp timeStamp;
	private List<IAlarmHistorySnapshotXMLNode> snapshots;

	public AlarmHistoryEntryXMLNode() {
		super();
		// The list starts empty rather than null, so callers can add snapshots to a new entry at
		// once, and getSnapshots returns null only after setSnapshots(null).
		snapshots = new ArrayList<IAlarmHistorySnapshotXMLNode>();
	}

	@XmlElement(name = "Name")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "Severity")
	public String getSeverity() {
		return severity;
	}
	public void setSeverity(String severity) {
		this.severity = severity;
	}

	@XmlElement(name = "Description")
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/*
	 * Snapshots are listed under the node structure "Snapshots->Snapshot"
	 */
	@XmlElementWrapper(name = "Snapshots")
	@XmlElement(name = "Snapshot", type = AlarmHistorySnapshotXMLNode.class)
	public List<IAlarmHistorySnapshotXMLNode> getSnapshots() {
		return snapshots;
	}
	// Stores the given list reference itself, so later changes to that list show through this
	// node.
	public void setSnapshots(List<IAlarmHistorySnapshotXMLNode> snapshots) {
		this.snapshots = snapshots;
	}

	// The type attribute tells JAXB to create AlarmHistoryTimeStamp for this interface-typed
	// property, because an interface cannot be instantiated.
	@XmlElement(name = "TimeStamp", type = AlarmHistoryTimeStamp.class)
	public IAlarmHistoryTimeStamp getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(IAlarmHistoryTimeStamp timeStamp) {
		this.timeStamp = timeStamp;
	}
}
