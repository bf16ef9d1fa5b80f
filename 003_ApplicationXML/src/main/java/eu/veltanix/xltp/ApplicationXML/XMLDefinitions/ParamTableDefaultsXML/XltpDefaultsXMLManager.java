/*
 * OSGi component that turns a param table defaults XML stream into an IXmlDefaultsRootNode through
 * the inherited JAXB helper.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableDefaultsXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXltpDefaultsXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.InputStream;

import javax.xml.bind.JAXBElement;

import org.osgi.service.component.annotations.Component;

/**
 * Unmarshalling of the param table defaults XML, decoded from the device
 * defaults binary data
 */
@Component
public class XltpDefaultsXMLManager extends AbstractXMLManager implements IXltpDefaultsXMLManager {

	@Override
	public IXmlDefaultsRootNode unmarshallDefaultsFromFile(InputStream input) {
		// No root element name is given here, unlike the oscilloscope manager; a null element from
		// the helper becomes a null result.
		JAXBElement<XmlDefaultsRootNode> rootNode = unmarshallJAXBFromFile(input, XmlDefaultsRootNode.class, null, null);
		return rootNode != null ? rootNode.getValue() : null;
	}
}
