package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines an event severity code: its name, code, icon, text and background color.
 */
@XmlType(name = "SeverityCode", propOrder = { "name", "code", "icon", "text", "bgColor" }, factoryClass = ObjectFactory.class, factoryMethod = "createISystemResourceSeverityCode")
@XmlAccessorType(XmlAccessType.NONE)
public class SystemResourceSeverityCode implements ISystemResourceSeverityCode {

    private String name;
    private int code;
    private String icon;
    private String text;
    private String bgColor;

    /**
     * Constructor.
     */
    public SystemResourceSeverityCode() {
        super();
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
     * Returns the code.
     */
    @XmlAttribute(name = "code")
    @Override
    public int getCode() {
        return this.code;
    }

    /**
     * Sets the code.
     */
    @Override
    public void setCode(int code) {
        this.code = code;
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
