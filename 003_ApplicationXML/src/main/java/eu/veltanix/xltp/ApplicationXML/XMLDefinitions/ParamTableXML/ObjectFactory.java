package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlXParRootNode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface of the
 * eu.veltanix.xltp.ApplicationXML.ParamTableXML package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of the
 * Java representation for XML content.
 * <p>
 * An ObjectFactory creates instances and handles the creation of
 * {@link JAXBElement} instances.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _XltpRoot_QNAME = new QName("", "xltpRoot");
	private final static QName _XltpProjectID_QNAME = new QName("", "projectIdentity");
	private final static QName _XltpDefinedVariable_QNAME = new QName("", "definedVariable");
	private final static QName _XltpXParRoot_QNAME = new QName("", "xltpXParRoot");

	/**
	 * Constructs a new object factory.
	 */
	public ObjectFactory() {
	}

	// return a default annotation
	public IXmlAnnotationsBase createIXmlAnnotationBase() {
		return new XmlAnnotationsBase();
	}

	// create an annotation for an event
	public IXmlAnnotationsEvent createIXmlAnnotationEvent() {
		return new XmlAnnotationsEvent();
	}

	// return a default event reference parameter (containing none of the event
	// annotations)
	public IXmlEventParamReference createIXmlEventParamReference() {
		return new XmlEventParamReference();
	}

	// Create a reference to the parameter which gets annotated with CANOpen
	// attributes
	public IXmlAnnotationsCANOpen createIXmlAnnotationsCANOpen() {
		return new XmlAnnotationsCANOpen();
	}

	public IXmlEnumItem createIXmlEnumItem() {
		return new XmlEnumItem();
	}	
	
	public IXmlEnumDefinition createIXmlEnumDefinition() {
		return new XmlEnumDefinition();
	}

	public IXmlProjectIdentifier createIXmlProjectIdentifier() {
		return new XmlProjectIdentifier();
	}

	public IXmlDeviceInfo createIXmlDeviceInfo() {
		return new XmlDeviceInfo();
	}

	public IXmlVariableDefinition createIXmlVariableDefinition() {
		return (IXmlVariableDefinition) new XmlVariableDefinition();
	}

	public IXmlXParRootNode createIXmlXParRootNode() {
		return new XmlXParRootNode();
	}

	public IXmlRootNode createIXmlRootNode() {
		XmlRootNode result = new XmlRootNode();
		return result;
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link XmlRootNode }{@code >}}
	 */
	@XmlElementDecl(namespace = "", name = "xltpRoot")
	public JAXBElement<XmlRootNode> createXmlRootNode(XmlRootNode value) {
		return new JAXBElement<XmlRootNode>(_XltpRoot_QNAME, XmlRootNode.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link XmlProjectIdentifier }{@code >}}
	 */
	@XmlElementDecl(namespace = "", name = "projectIdentity")
	public JAXBElement<XmlProjectIdentifier> createXmlProjectIdentifier(XmlProjectIdentifier value) {
		return new JAXBElement<XmlProjectIdentifier>(_XltpProjectID_QNAME, XmlProjectIdentifier.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link XmlVariableDefinition }{@code >}}
	 */
	@XmlElementDecl(namespace = "", name = "definedVariable")
	public JAXBElement<XmlVariableDefinition> createXmlVariableDefinition(XmlVariableDefinition value) {
		return new JAXBElement<XmlVariableDefinition>(_XltpDefinedVariable_QNAME, XmlVariableDefinition.class, null,
				value);
	}

	@XmlElementDecl(namespace = "", name = "xltpXParRoot")
	public JAXBElement<XmlXParRootNode> createXmlXParRootNode(XmlXParRootNode value) {
		return new JAXBElement<XmlXParRootNode>(_XltpXParRoot_QNAME, XmlXParRootNode.class, null, value);
	}

}
