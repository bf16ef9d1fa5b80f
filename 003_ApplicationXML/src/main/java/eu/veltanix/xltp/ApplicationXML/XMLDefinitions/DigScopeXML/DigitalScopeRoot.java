/*
 * Holds the root of the digital scope model: an API level and a time unit read as attributes of
 * the DigitalScope element, plus Configuration and Data child elements. With XmlAccessType.NONE,
 * JAXB binds only the annotated getters, each paired with its setter. JAXB builds instances
 * through ObjectFactory.createIDigitalScopeRoot, and the same class is what DigScopeXMLManager
 * reads back through Java serialization.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfiguration;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeData;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
		name = "DigitalScopeRoot",
		propOrder = {"apilevel", "timeunit", "configuration", "data" },
		factoryClass = ObjectFactory.class,
		factoryMethod = "createIDigitalScopeRoot"
		)
@XmlRootElement(name = "DigitalScope")
@XmlAccessorType(XmlAccessType.NONE)
public class DigitalScopeRoot implements IDigitalScopeRoot {

	// Must stay unchanged for streams written earlier to deserialize; a different value makes them
	// fail with InvalidClassException.
	private static final long serialVersionUID = 3478660245814815880L;

	private int apilevel;
	private String timeunit;
	private IDigScopeConfiguration configuration;
	private IDigScopeData data;

	@XmlAttribute
	public int getApilevel() {
		return apilevel;
	}

	public void setApilevel(int apilevel) {
		this.apilevel = apilevel;
	}
	
	@XmlAttribute
	public String getTimeunit() {
		return timeunit;
	}
	
	public void setTimeunit(String timeunit) {
		this.timeunit = timeunit;
	}
	
	// The interface-typed property names DigScopeConfiguration as its concrete type so JAXB knows
	// which class to create when reading the element; Data below works the same way with
	// DigScopeData.
	@XmlElement(name = "Configuration", type = DigScopeConfiguration.class)
	public IDigScopeConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(IDigScopeConfiguration configuration) {
		this.configuration = configuration;
	}

	@XmlElement(name = "Data", type = DigScopeData.class)
	public IDigScopeData getData() {
		return data;
	}

	public void setData(IDigScopeData data) {
		this.data = data;
	}
	
}
