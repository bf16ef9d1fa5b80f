package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTriggerThreshold;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Threshold of a configured trigger, as in {@code <Threshold format="hex">0A00</Threshold>}
 */
@XmlType(name = "", propOrder = { 
	"format", 
	"value" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeConfigTriggerThreshold")

@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeConfigTriggerThreshold implements IDigScopeConfigTriggerThreshold {
	private static final long serialVersionUID = 5021436672718459061L;
	private String format;
	private String value;

	/**
	 * @return the format
	 */
	@XmlAttribute
	public String getFormat() {
		return format;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * @return the value
	 */
	@XmlValue
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
