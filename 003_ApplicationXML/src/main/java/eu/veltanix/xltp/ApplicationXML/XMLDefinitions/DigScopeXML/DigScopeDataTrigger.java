package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataTrigger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Trigger event of the acquired data, as in {@code <Trigger time="0.25"/>}
 */
@XmlType(name = "", propOrder = { 
	"time" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeDataTrigger")

@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeDataTrigger implements IDigScopeDataTrigger {
	private static final long serialVersionUID = -4189350760133328723L;
	private float time;

	/**
	 * @return the time
	 */
	@XmlAttribute
	public float getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(float time) {
		this.time = time;
	}
}
