package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannelSampleTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Sampling time of a configured channel, as in {@code <Sampletime>0.001</Sampletime>}
 */
@XmlType(name = "", propOrder = { 
	"time" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeConfigChannelSampleTime")

@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeConfigChannelSampleTime implements IDigScopeConfigChannelSampleTime {
	private static final long serialVersionUID = -2364451977201847315L;
	private float time;

	/**
	 * @return the time
	 */
	@XmlValue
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
