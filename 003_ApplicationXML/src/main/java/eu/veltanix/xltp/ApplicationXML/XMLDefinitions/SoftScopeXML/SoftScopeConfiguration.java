/*
 * Root JAXB binding of the scope XML document. It maps the configuration element, with template
 * and version attributes, onto a bean whose data child leads through the session wrapper to the
 * whole captured session. With access type NONE, only the annotated getters are bound, and each is
 * paired with its setter for reading back. JAXB creates instances through the object factory
 * method named in the type annotation rather than the constructor.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeConfiguration;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSessionDataWrapper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="configuration", factoryClass =ObjectFactory.class, factoryMethod="createISoftScopeConfiguration")
@XmlRootElement(name="configuration")
@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeConfiguration implements ISoftScopeConfiguration
{
	
	private String template;
	
	private int version;
	
	private ISoftScopeSessionDataWrapper data;

	@XmlAttribute()
	@Override
	public String getTemplate() {
		return template;
	}
	
	@Override
	public void setTemplate(String templateName) {
		this.template=templateName;
	}
	
	@XmlAttribute()
	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version){
		this.version=version;
	}

	/**
	 * The property is typed by an interface, which JAXB cannot instantiate, so the concrete
	 * wrapper class is named here for reading.
	 */
	@XmlElement(type = SoftScopeSessionDataWrapper.class )
	@Override
	public ISoftScopeSessionDataWrapper getData() {
		return data;
	}

	@Override
	public void setData(ISoftScopeSessionDataWrapper newData) {
		this.data=newData;
	}
	
}
