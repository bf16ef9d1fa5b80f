/*
 * JAXB object factory for the oscilloscope configuration model. The @XmlType annotations of the
 * model classes name it as factoryClass, so JAXB creates those objects through the no-argument
 * create methods here. Each of those methods returns a concrete class behind an interface return
 * type. The factory also declares the global root element for a root configuration, and it offers
 * a channel constructor that takes a variable definition.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeChannelRealData;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDataSample;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	
	/**
	 * Qualified name, with an empty namespace, given to the root element wrapper built below.
	 */
	private final static QName _OscilloscopeRootConfiguration_QNAME = new QName("", "oscilloscopeRootConfiguration");

	public ObjectFactory() {
		
	}
	
	public IOscilloscopeChannelRealData createIOscilloscopeChannelRealData() {
		return new OscilloscopeChannelRealData();
	}

	public IOscilloscopeDataSample createIOscilloscopeDataSample() {
		return new OscilloscopeDataSample();
	}
	
	public IOscilloscopeSelectableChannel createIOscilloscopeSelectableChannel() {
		return new OscilloscopeSelectableChannel();
	}
	
	public IOscilloscopeCursor createIOscilloscopeCursor() {
		return new OscilloscopeCursor();
	}
	
	public IOscilloscopeRootConfiguration createIOscilloscopeRootConfiguration() {
		return new OscilloscopeRootConfiguration();
	}
	
	public IOscilloscopeModelIdentifier createIOscilloscopeModelIdentifier() {
		return new OscilloscopeModelIdentifier();
	}
	
	public IOscilloscopeDAQConfiguration createIOscilloscopeDAQConfiguration() {
		return new OscilloscopeDAQConfiguration();
	}
	
    /**
     * Declares a global element with an empty namespace whose content type is
     * OscilloscopeRootConfiguration; the null scope argument makes JAXBElement treat it as global.
     */
    @XmlElementDecl(namespace = "", name = "oscilloscopeConfigRoot")
    public JAXBElement<OscilloscopeRootConfiguration> createIOscilloscopeRootConfiguration(OscilloscopeRootConfiguration value) {
        return new JAXBElement<OscilloscopeRootConfiguration>(_OscilloscopeRootConfiguration_QNAME, OscilloscopeRootConfiguration.class, null, value);
    }
    
    /**
     * Overload taking one argument; JAXB factory methods take no arguments, so this one serves
     * code that builds a channel from an existing variable definition.
     */
    public IOscilloscopeSelectableChannel createIOscilloscopeSelectableChannel(IXmlVariableDefinition dataContent) {
		return new OscilloscopeSelectableChannel(dataContent);
	}
}
