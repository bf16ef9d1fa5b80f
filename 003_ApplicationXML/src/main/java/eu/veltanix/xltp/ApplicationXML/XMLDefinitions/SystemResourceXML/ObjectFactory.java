package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceEvents;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceModule;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourcePowerState;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object factory provides implementations for all interfaces in the XML
 * definition file This can be useful to create these objects at runtime
 * independently.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _SystemResourceRoot_QNAME = new QName("", "System");

    /**
     * Constructor.
     */
    public ObjectFactory() {
        super();
    }

    /**
     * Creates a new power state.
     */

    public ISystemResourcePowerState createISystemResourcePowerState() {

        return new SystemResourcePowerState();
    }

    /**
     * Creates a new module.
     */

    public ISystemResourceModule createISystemResourceModule() {

        return new SystemResourceModule();
    }

    /**
     * Creates a new system root.
     */

    public ISystemResourceRoot createISystemResourceRoot() {

        return new SystemResourceRoot();
    }

    /**
     * Creates a new events node.
     */

    public ISystemResourceEvents createISystemResourceEvents() {

        return new SystemResourceEvents();
    }

    /**
     * Creates a new severity code.
     */

    public ISystemResourceSeverityCode createISystemResourceSeverityCode() {

        return new SystemResourceSeverityCode();
    }

    /**
     * {@link JAXBElement}{@code <}{@link SystemResourceRoot}{@code >} created
     * from a {@link SystemResourceRoot} object.
     */

    @XmlElementDecl(namespace = "", name = "System")

    public JAXBElement<SystemResourceRoot> createISystemResourceRoot(SystemResourceRoot value) {

        return new JAXBElement<SystemResourceRoot>(_SystemResourceRoot_QNAME, SystemResourceRoot.class, null, value);
    }

}
