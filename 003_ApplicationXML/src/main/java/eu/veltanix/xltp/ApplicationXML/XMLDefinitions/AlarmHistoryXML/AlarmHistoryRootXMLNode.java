package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * AlarmHistory RootXmlNode defines the rootnode of the XML file, of which all the data is hierarchically stored
 * 
 * XMLRootElement(Events) specifies the name of the root-level key in the XML file, if this does not specified, JAXB(Java Architecture for XML Binding) will use the name of 
 * factory method by which this class is generated, JAXB needs to know the root-level tag name for the XML file
 * 
 * XMLAccessorType(XMLAccessType.NONE) value means only the explicitly JAXB annotated properties are mapped
 *
 */
@XmlType(factoryClass = ObjectFactory.class, factoryMethod = "createIAlarmHistoryRootXMLNode")
@XmlRootElement(name = "Events")
@XmlAccessorType(XmlAccessType.NONE)
public class AlarmHistoryRootXMLNode implements IAlarmHistoryRootXMLNode {	

	// #########################################################
    // ## Creation and Destruction

	public AlarmHistoryRootXMLNode() {
		super();						
	}
	
	/**
	 * Eventslist container for storing the list of AlarmHistory entries of which all the entries in the list are stored
	 * under a the key "Event" but with the nodelist structure of of "Events->Event"		
	 */
	private List<IAlarmHistoryEntryXMLNode> events;
	
	// #########################################################
    // ## Access
	
	/*
	 * XMLElement tag used to map the class properties to elements or attribute in the XML file
	 * 	name - defines the string name of the element in the XML file to map to, DEFAULT("##default")
	 * 	tyoe - defines the Class that is used
	 */
	@XmlElement(name="Event", type=AlarmHistoryEntryXMLNode.class)
	public List<IAlarmHistoryEntryXMLNode> getEvents() {
		return events;
	}
	public void setEvents(List<IAlarmHistoryEntryXMLNode> events) {
		this.events = events;
	}					
}
