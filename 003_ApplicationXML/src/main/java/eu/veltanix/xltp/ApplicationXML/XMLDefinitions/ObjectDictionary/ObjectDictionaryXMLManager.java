/*
 * Runs as an OSGi component that writes an object dictionary tree to a stream and reads one back.
 * Both directions go through the inherited JAXB helpers, with ObjectDictionaryRootXMLNode as the
 * bound root class. The factory field is filled on activation.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.InputStream;

import javax.xml.bind.JAXBElement;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class ObjectDictionaryXMLManager extends AbstractXMLManager implements IObjectDictionaryXMLManager {

	private ObjectFactory objectDictionaryXmlFactory;
	
	public synchronized @Activate void activate() {
		objectDictionaryXmlFactory = new ObjectFactory();
	}
	
	public synchronized @Deactivate void deactivate() {
		
	}

	@Override
	public InputStream marshallObjectDictionaryToStream(IObjectDictionaryRootXMLNode deviceRoot){
		return marshallXmlObjectToStream(deviceRoot, null, null);
	}

	@Override
	public IObjectDictionaryRootXMLNode unmarshallObjectDictionaryFromStream(InputStream selectedXmlFile){
		JAXBElement<ObjectDictionaryRootXMLNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile, ObjectDictionaryRootXMLNode.class, null, null);
		// A null JAXBElement from the helper is returned as a null root instead of being
		// dereferenced.
		return rootNode != null? rootNode.getValue() : null;
	}

}
