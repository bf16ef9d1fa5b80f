/*
 * Tells JAXB how to create the alarm history XML nodes. Each no-argument create method builds a
 * fresh concrete node and returns it under its interface type, so callers and the binding code
 * depend only on the interfaces. The overloaded root method that takes a node wraps it in a
 * JAXBElement named Events. That lets the root be marshalled as a top-level element even when its
 * class carries no root-element annotation.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotEntryFormattedValue;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryTimeStamp;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory class for marshalling the generateted data objects to XML
 */

@XmlRegistry
public class ObjectFactory {
	
    private final static QName _EventRoot_QNAME = new QName("", "Events");
    
	/**
	 * Default constructor for the ObjectFactory class		
	 */
	public ObjectFactory() {
	}
			
	public IAlarmHistoryRootXMLNode createIAlarmHistoryRootXMLNode() {
		AlarmHistoryRootXMLNode result;
		result = new AlarmHistoryRootXMLNode();
		return result;
	}	
	
	public IAlarmHistoryEntryXMLNode createIAlarmHistoryEntryXMLNode() {
		return new AlarmHistoryEntryXMLNode();
	}	
	
	public IAlarmHistorySnapshotXMLNode createIAlarmHistorySnapshotXMLNode() {
		return new AlarmHistorySnapshotXMLNode();
	}
		
	public IAlarmHistoryTimeStamp createIAlarmHistoryTimeStamp() {
		return new  AlarmHistoryTimeStamp();
	}
	
	public IAlarmHistorySnapshotEntryFormattedValue createIAlarmHistorySnapshotEntryFormattedValue() {
		return new AlarmHistorySnapshotEntryFormattedValue();
	}
	
	/**
     * Create an instance of {@link JAXBElement }{@code <}{@link AlarmHistoryRootXMLNode }{@code >}}
     * 
     */
	@XmlElementDecl(namespace = "", name = "Events")
    public JAXBElement<AlarmHistoryRootXMLNode> createIAlarmHistoryRootXMLNode(AlarmHistoryRootXMLNode value) {
        // A null scope makes Events a global element declaration, usable as a document root.
        return new JAXBElement<AlarmHistoryRootXMLNode>(_EventRoot_QNAME, AlarmHistoryRootXMLNode.class, null, ((AlarmHistoryRootXMLNode) value));
    }

}
