/*
 * Forms the root of the object dictionary XML: an ObjectDictionary element with a version
 * attribute and an Objects wrapper holding Object elements. The base class forwards listeners
 * registered here to each entry in the objects list, which is why it reads getObjects. JAXB
 * creates this node through ObjectFactory.createIObjectDictionaryRootXMLNode.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
		factoryClass = ObjectFactory.class,
		factoryMethod = "createIObjectDictionaryRootXMLNode"
		)
@XmlRootElement(name = "ObjectDictionary")
@XmlAccessorType(XmlAccessType.NONE)
public class ObjectDictionaryRootXMLNode extends AbstractObjectDictionaryXMLNode implements IObjectDictionaryRootXMLNode {

	/**
	 * Entries are read as ObjectDictionaryObjectXMLNode, the type named on the getter. The field
	 * starts null until a list is set, and the base class checks for null before iterating.
	 */
	private List<IObjectDictionaryObjectXMLNode> objects;

	private int version;

	/**
	 * The dictionary entries, each an Object element inside the Objects wrapper.
	 * @return the list of dictionary objects
	 */
	@Override
	@XmlElementWrapper(
			name = "Objects"
			)
	@XmlElement(
			name = "Object",
			type = ObjectDictionaryObjectXMLNode.class
			)
	public List<IObjectDictionaryObjectXMLNode> getObjects() {
		return objects;
	}

	public void setObjects(List<IObjectDictionaryObjectXMLNode> objects) {
		// Replacing the list does not carry existing listeners over to the new entries; they have
		// to be registered again afterwards.
		this.objects = objects;
	}

	@XmlAttribute(name = "version")
	public int getVersion() {
		return version;
	}

	public void setVersion(int version){
		this.version = version;
	}
}
