/*
 * Maps the Events XML element through JAXB, reading and writing its SeverityCodes wrapper and the
 * SeverityCode elements inside it as a list. Only the annotated getter and its paired setter are
 * bound, and JAXB creates instances through the named ObjectFactory method.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceEvents;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines events.
 */
@XmlType(name = "Events", propOrder = { "severityCodes" }, factoryClass = ObjectFactory.class, factoryMethod = "createISystemResourceEvents")
@XmlAccessorType(XmlAccessType.NONE)
public class SystemResourceEvents implements ISystemResourceEvents {

    // Stays null until the setter or JAXB unmarshalling fills it.
    private List<ISystemResourceSeverityCode> severityCodes;

    /**
     * Constructor.
     */
    public SystemResourceEvents() {
        super();
    }

    /**
     * Returns the severity codes.
     *
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceEvents#
     *      getSeverityCodes()
     */
    @XmlElementWrapper(name = "SeverityCodes")
    @XmlElement(name = "SeverityCode", type = SystemResourceSeverityCode.class)
    @Override
    public List<ISystemResourceSeverityCode> getSeverityCodes() {
        // Returns the stored list, not a copy. The type attribute names the concrete class JAXB
        // builds for each element, since the list holds an interface type.
        return this.severityCodes;
    }

    /**
     * Sets the severity codes.
     *
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceEvents#
     *      setSeverityCodes(java.util.List)
     */
    @Override
    public void setSeverityCodes(List<ISystemResourceSeverityCode> severityCodes) {
        this.severityCodes = severityCodes;

    }

}
