/*
 * JAXB registry for the param table defaults. The plain create methods supply the root node and
 * parameter objects named by the XmlType factoryMethod hooks. The XmlElementDecl method wraps a
 * root node in a ParamTableDefaults element with no namespace.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableDefaultsXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsParameter;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory class for the param table defaults data objects
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Empty namespace URI, matching the no-namespace declaration below.
	 */
	private final static QName _ParamTableDefaults_QNAME = new QName("", "ParamTableDefaults");

	public ObjectFactory() {
	}

	public IXmlDefaultsRootNode createIXmlDefaultsRootNode() {
		return new XmlDefaultsRootNode();
	}

	public IXmlDefaultsParameter createIXmlDefaultsParameter() {
		return new XmlDefaultsParameter();
	}

	@XmlElementDecl(namespace = "", name = "ParamTableDefaults")
	public JAXBElement<XmlDefaultsRootNode> createXmlDefaultsRootNode(XmlDefaultsRootNode value) {
		// A null scope marks this as a global element declaration.
		return new JAXBElement<XmlDefaultsRootNode>(_ParamTableDefaults_QNAME, XmlDefaultsRootNode.class, null, value);
	}
}
