package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourcePowerState;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines a power state: its bit mask (one prefix character, then hexadecimal digits, e.g. "x0001"), name, icon, text and background color.
 */
@XmlType(name = "PowerState", propOrder = { "bitmask", "name", "icon", "text", "bgColor" }, factoryClass = ObjectFactory.class, factoryMethod = "createISystemResourcePowerState")
@XmlAccessorType(XmlAccessType.NONE)
public class SystemResourcePowerState implements ISystemResourcePowerState {

    private String bitmask;
    private String name;
    private String icon;
    private String text;
    private String bgColor;

    /**
     * Constructor.
     */
    public SystemResourcePowerState() {
        super();
    }

    /**
     * Returns the bitmask.
     */
    @XmlAttribute(name = "bitmask")
    @Override
    public String getBitmask() {
        return this.bitmask;
    }

    /**
     * Sets the bitmask.
     */
    @Override
    public void setBitmask(String bitmask) {
        this.bitmask = bitmask;
    }

    /**
     * Returns the name.
     */
    @XmlAttribute(name = "name")
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the icon.
     */
    @XmlAttribute(name = "icon")
    @Override
    public String getIcon() {
        return this.icon;
    }

    /**
     * Sets the icon.
     */
    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the text.
     */
    @XmlAttribute(name = "text")
    @Override
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text.
     */
    @Override
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the bgColor.
     */
    @XmlAttribute(name = "bgColor")
    @Override
    public String getBgColor() {
        return this.bgColor;
    }

    /**
     * Sets the bgColor.
     */
    @Override
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
