/*
 * JAXB mapping for one default: the parameter's name becomes an attribute and its value becomes
 * the element's text. Both are kept as strings with no check on either.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableDefaultsXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsParameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Default value of one parameter, as in {@code <Parameter name="fully.qualified.name">10</Parameter>}
 */
@XmlType(name = "Parameter", propOrder = { "name", "value" }, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlDefaultsParameter")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlDefaultsParameter implements IXmlDefaultsParameter {

	private String name;
	private String value;

	@Override
	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@XmlValue
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
}
