/*
 * Maps the System root element through JAXB to a holder for one module, a list of power states and
 * one events block, each read and written through an annotated getter with a paired setter. Child
 * elements come out in the order Module, PowerStates, Events, and instances are created through
 * the named ObjectFactory method.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceEvents;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceModule;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourcePowerState;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The names in propOrder must match the bound getter properties, and JAXB rejects the class if one
 * is missing or extra.
 */
@XmlType(name = "System", propOrder = {
    "module",
    "powerStates",
    "events"
},
        factoryClass = ObjectFactory.class, factoryMethod = "createISystemResourceRoot")

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "System")
public class SystemResourceRoot implements ISystemResourceRoot {

    // Each field stays null until its setter or JAXB unmarshalling sets it, and a null field is
    // left out when marshalling.
    private ISystemResourceModule module;
    private List<ISystemResourcePowerState> powerStates;
    private ISystemResourceEvents events;

    /**
     * Constructor.
     */
    public SystemResourceRoot() {
        super();
    }

    /**
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot#
     *      getModule()
     */

    @XmlElement(name = "Module", type = SystemResourceModule.class)

    @Override
    public ISystemResourceModule getModule() {
        // The type attribute tells JAXB which concrete class to build, since the field is declared
        // with an interface.
        return this.module;
    }

    /**
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot#
     *      setModule(eu.veltanix.xltp.ApplicationXML.
     *      SystemResourceXML.ISystemResourceModule)
     */

    @Override
    public void setModule(ISystemResourceModule module) {
        this.module = module;

    }

    /**
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot#
     *      getPowerStates()
     */

    @XmlElementWrapper(name = "PowerStates")
    @XmlElement(name = "PowerState", type = SystemResourcePowerState.class)

    @Override
    public List<ISystemResourcePowerState> getPowerStates() {
        // Returns the stored list, not a copy, and the PowerStates wrapper encloses one PowerState
        // element per entry.
        return this.powerStates;
    }

    /**
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot#
     *      setPowerStates(java.util.List)
     */

    @Override
    public void setPowerStates(List<ISystemResourcePowerState> powerStates) {
        this.powerStates = powerStates;
    }

    /**
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot#
     *      getEvents()
     */

    @XmlElement(name = "Events", type = SystemResourceEvents.class)

    @Override
    public ISystemResourceEvents getEvents() {
        return this.events;
    }

    /**
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot#
     *      setEvents(eu.veltanix.xltp.ApplicationXML.SystemResourceXML.
     *      ISystemResourceEvents)
     */

    @Override
    public void setEvents(ISystemResourceEvents events) {
        // Stores the reference as given, so later changes to the passed object show through this
        // root.
        this.events = events;
    }

}
