package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeConfiguration;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeDeviceOrigin;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeDictObject;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeGraphData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeGraphDataWrapper;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSampleData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSession;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSessionData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSessionDataWrapper;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTarget;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTrackData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTrackInfo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * ObjectFactory provides methods for creating instances of generated Java classes and for mapping
     * these Java instances to XML schema elements.
     * */
	
    private final static QName _SoftScopeRoot_QNAME = new QName("","configuration");

    /**
     * Create a new ObjectFactory that can be used to create new instances of generated classes
     * */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SoftScopeConfiguration}
     * */
    public ISoftScopeConfiguration createISoftScopeConfiguration() {
        return new SoftScopeConfiguration();
    }

    /**
     * Create an instance of {@link SoftScopeGraphDataWrapper}
     * */
    public ISoftScopeGraphDataWrapper createISoftScopeGraphDataWrapper() {
        return new SoftScopeGraphDataWrapper();
    }

    /**
     * Create an instance of {@link SoftScopeSessionDataWrapper}
     * */
    public ISoftScopeSessionDataWrapper createISoftScopeSessionDataWrapper() { 	return new SoftScopeSessionDataWrapper(); }

    /**
     * Create an instance of {@link SoftScopeDeviceOrigin}
     * */
    public ISoftScopeDeviceOrigin createISoftScopeDeviceOrigin() {
        return new SoftScopeDeviceOrigin();
    }

    /**
     * Create an instance of {@link SoftScopeDictObject}
     * */
    public ISoftScopeDictObject createISoftScopeDictObject() {
        return new SoftScopeDictObject();
    }

    /**
     * Create an instance of {@link SoftScopeGraphData}
     * */
    public ISoftScopeGraphData createISoftScopeGraphData() {
        return new SoftScopeGraphData();
    }

    /**
     * Create an instance of {@link SoftScopeSampleData}
     * */
    public ISoftScopeSampleData createISoftScopeSampleData() {
        return new SoftScopeSampleData();
    }

    /**
     * Create an instance of {@link SoftScopeSession}
     * */
    public ISoftScopeSession createISoftScopeSession() {
        return new SoftScopeSession();
    }

    /**
     * Create an instance of {@link SoftScopeSessionData}
     * */
    public ISoftScopeSessionData createISoftScopeSessionData() {
        return new SoftScopeSessionData();
    }

    /**
     * Create an instance of {@link SoftScopeTarget}
     * */
    public ISoftScopeTarget createISoftScopeTarget() {
        return new SoftScopeTarget();
    }

    /**
     * Create an instance of {@link SoftScopeTrackData}
     * */
    public ISoftScopeTrackData createISoftScopeTrackData() {
        return new SoftScopeTrackData();
    }

    /**
     * Create an instance of {@link SoftScopeTrackInfo}
     * */
    public ISoftScopeTrackInfo createISoftScopeTrackInfo() {
        return new SoftScopeTrackInfo();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SoftScopeConfiguration }{@code >}}
     * */
    @XmlElementDecl(namespace = "", name = "configuration")
    public JAXBElement<SoftScopeConfiguration> createISoftScopeConfiguration(SoftScopeConfiguration value) {
        return new JAXBElement<SoftScopeConfiguration>(_SoftScopeRoot_QNAME, SoftScopeConfiguration.class, null, value);
    }
}
