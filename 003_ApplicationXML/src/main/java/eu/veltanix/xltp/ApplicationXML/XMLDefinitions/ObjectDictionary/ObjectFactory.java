package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This class provides instances representing the concrete node implementations corresponding to the object dictionary xml nodes.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _ObjectDictionaryRoot_QNAME = new QName("", "ObjectDictionary");

	public IObjectDictionaryRootXMLNode createIObjectDictionaryRootXMLNode() {
		return new ObjectDictionaryRootXMLNode();
	}

	public IObjectDictionaryObjectXMLNode createIObjectDictionaryObjectXMLNode() {
		return new ObjectDictionaryObjectXMLNode();
	}
	
	/**
     * Create an instance of {@link JAXBElement }{@code <}{@link ObjectDictionaryRootXMLNode }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * 
     * @return an element wrapping the root node of the object dictionary xml model
     */
    @XmlElementDecl(namespace = "", name = "Events")
    public JAXBElement<ObjectDictionaryRootXMLNode> createIObjectDictionaryRootXMLNode(ObjectDictionaryRootXMLNode value) {
        return new JAXBElement<>(_ObjectDictionaryRoot_QNAME, ObjectDictionaryRootXMLNode.class, null, value);
    }

}
