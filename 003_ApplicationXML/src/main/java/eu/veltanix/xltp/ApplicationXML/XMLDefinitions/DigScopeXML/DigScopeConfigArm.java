/*
 * Holds three arm settings of the scope configuration, one int and two floats, as a JAXB-bound
 * bean that marshals each to its own child element.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigArm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type; propOrder fixes the element order as Filler, Capturetime, Pretriggertime, and
 * JAXB builds instances through the named factory method rather than the constructor.
 */
@XmlType(name = "", propOrder = { 
	"filler", 
	"capturetime", 
	"pretriggertime" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeConfigArm")

@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeConfigArm implements IDigScopeConfigArm {
	private static final long serialVersionUID = 8197610079665337619L;
    // Under NONE access these unannotated fields are ignored; only the annotated getters bind, and
    // JAXB pairs them with their setters when unmarshalling.
    private int filler;
    private float capturetime;
    private float pretriggertime;
    
	/**
	 * @return the filler
	 */
	@XmlElement(name = "Filler")
	public int getFiller() {
		return filler;
	}
	/**
	 * @param filler the filler to set
	 */
	public void setFiller(int filler) {
		this.filler = filler;
	}
	/**
	 * @return the capturetime
	 */
	@XmlElement(name = "Capturetime")
	public float getCapturetime() {
		return capturetime;
	}
	/**
	 * @param capturetime the capturetime to set
	 */
	public void setCapturetime(float capturetime) {
		this.capturetime = capturetime;
	}
	/**
	 * @return the pretriggertime
	 */
	@XmlElement(name = "Pretriggertime")
	public float getPretriggertime() {
		return pretriggertime;
	}
	/**
	 * @param pretriggertime the pretriggertime to set
	 */
	public void setPretriggertime(float pretriggertime) {
		this.pretriggertime = pretriggertime;
	}
    
    
}
