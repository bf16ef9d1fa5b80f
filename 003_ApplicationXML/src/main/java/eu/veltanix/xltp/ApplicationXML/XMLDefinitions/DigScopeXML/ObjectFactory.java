/*
 * Acts as the JAXB registry for the digital scope model: each no-argument create method hands back
 * a new, empty concrete node typed as its interface. The last method wraps a DigitalScopeRoot in a
 * JAXBElement named DigitalScope with no namespace, so the root can be read or written as a global
 * element. The two createIDigitalScopeRoot overloads play different roles. DigitalScopeRoot names
 * the no-argument one as its factoryMethod, so renaming it breaks that binding.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigArm;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannelSampleTime;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTrigger;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTriggerThreshold;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfiguration;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeData;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataSample;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataTrigger;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _DigScopeRoot_QNAME = new QName("", "DigitalScope");

	/**
	 * Factory method for {@link IDigitalScopeRoot} definitions.
	 * @return An empty {@link IDigitalScopeRoot} instance.
	 */
	public IDigitalScopeRoot createIDigitalScopeRoot() {
		return new DigitalScopeRoot();
	}

	public IDigScopeConfigArm createIDigScopeConfigArm() {
		return new DigScopeConfigArm();
	}

	public IDigScopeConfigChannel createIDigScopeConfigChannel() {
		return new DigScopeConfigChannel();
	}

	public IDigScopeConfigTrigger createIDigScopeConfigTrigger() {
		return new DigScopeConfigTrigger();
	}

	public IDigScopeConfigTriggerThreshold createIDigScopeConfigTriggerThreshold() {
		return new DigScopeConfigTriggerThreshold();
	}

	public IDigScopeConfigChannelSampleTime createIDigScopeConfigChannelSampleTime() {
		return new DigScopeConfigChannelSampleTime();
	}

	public IDigScopeConfiguration createIDigScopeConfiguration() {
		return new DigScopeConfiguration();
	}

	public IDigScopeData createIDigScopeData() {
		return new DigScopeData();
	}

	public IDigScopeDataChannel createIDigScopeDataChannel() {
		return new DigScopeDataChannel();
	}

	public IDigScopeDataSample createIDigScopeDataSample() {
		return new DigScopeDataSample();
	}

	public IDigScopeDataTrigger createIDigScopeDataTrigger() {
		return new DigScopeDataTrigger();
	}
	
	/**
     * Create an instance of {@link JAXBElement }{@code <}{@link DigitalScopeRoot }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * 
     * @return an element wrapping the root node of the digital scope xml model
     */
    @XmlElementDecl(namespace = "", name = "DigitalScope")
    public JAXBElement<DigitalScopeRoot> createIDigitalScopeRoot(DigitalScopeRoot value) {
        // A null scope marks this as a global element declaration. The declared type is fixed to
        // DigitalScopeRoot.class whatever the value's runtime class.
        return new JAXBElement<>(_DigScopeRoot_QNAME, DigitalScopeRoot.class, null, value);
    }

}
