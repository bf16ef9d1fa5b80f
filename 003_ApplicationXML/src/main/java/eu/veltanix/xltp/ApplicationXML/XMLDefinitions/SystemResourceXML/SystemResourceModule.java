/*
 * JAXB mapping for the module block of the system resources document: version, target, subtarget,
 * verbose and UUID. Each is a child element written in that order and stored as a string. Only the
 * annotated getters are mapped, and JAXB creates instances through the ObjectFactory method named
 * in XmlType.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceModule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines the firmware module the system resources belong to.
 */
@XmlType(name = "Module", propOrder = { "version", "target", "subTarget", "verbose", "uuid" }, factoryClass = ObjectFactory.class, factoryMethod = "createISystemResourceModule")
@XmlAccessorType(XmlAccessType.NONE)
public class SystemResourceModule implements ISystemResourceModule {

    private String version;
    private String target;
    private String subTarget;
    // Kept as text rather than a boolean, so whatever the document holds is returned unchanged.
    private String verbose;
    private String uuid;

    /**
     * Constructor.
     */
    public SystemResourceModule() {
        super();
    }

    /**
     * Returns the version.
     */
    @XmlElement(name = "Version")
    @Override
    public String getVersion() {
        // Plain text; no version format is checked or normalized when reading.
        return this.version;
    }

    /**
     * Sets the version.
     */
    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the target.
     */
    @XmlElement(name = "Target")
    @Override
    public String getTarget() {
        return this.target;
    }

    /**
     * Sets the target.
     */
    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Returns the subTarget.
     */
    @XmlElement(name = "SubTarget")
    @Override
    public String getSubTarget() {
        // Written as the SubTarget element, while propOrder refers to it by the property name
        // subTarget.
        return this.subTarget;
    }

    /**
     * Sets the subTarget.
     */
    @Override
    public void setSubTarget(String subTarget) {
        this.subTarget = subTarget;
    }

    /**
     * Returns the verbose.
     */
    @XmlElement(name = "Verbose")
    @Override
    public String getVerbose() {
        return this.verbose;
    }

    /**
     * Sets the verbose.
     */
    @Override
    public void setVerbose(String verbose) {
        this.verbose = verbose;
    }

    /**
     * Returns the uuid.
     */
    @XmlElement(name = "UUID")
    @Override
    public String getUuid() {
        // The property is called uuid in propOrder but is written as the UUID element; propOrder
        // entries must match property names, not XML names, or JAXB rejects the mapping.
        return this.uuid;
    }

    /**
     * Sets the uuid.
     */
    @Override
    public void setUuid(String uuid) {
        // Stored as given, with no UUID format check.
        this.uuid = uuid;
    }
}
