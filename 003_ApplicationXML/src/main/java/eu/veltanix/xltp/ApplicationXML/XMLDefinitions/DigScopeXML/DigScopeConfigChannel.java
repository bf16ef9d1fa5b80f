/*
 * Describes one scope channel in the configuration: its index is written as the idx attribute,
 * while the remote index and the sample-time settings become child elements. The sample time is
 * held by its interface type, and the binding names the concrete class so JAXB knows what to
 * create when reading XML.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannelSampleTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * NONE access binds only the annotated getters, and instances come from the named factory method.
 */
@XmlType(name = "", propOrder = { 
	"index", 
	"remoteIndex", 
	"sampleTime" 
	}, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeConfigChannel")
@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeConfigChannel implements IDigScopeConfigChannel {

	private static final long serialVersionUID = -870480140463623320L;
    private int index;
    private int remoteIndex;
    // May be null, in which case JAXB leaves out the Sampletime element when marshalling.
    private IDigScopeConfigChannelSampleTime sampleTime;
    
	/**
	 * @return the index
	 */
	@XmlAttribute(name="idx")
	public int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @return the remoteIndex
	 */
	@XmlElement(name = "RemoteIndex")
	public int getRemoteIndex() {
		return remoteIndex;
	}
	/**
	 * @param remoteIndex the remoteIndex to set
	 */
	public void setRemoteIndex(int remoteIndex) {
		this.remoteIndex = remoteIndex;
	}
	/**
	 * @return the sampleTime
	 */
	@XmlElement(name = "Sampletime", type = DigScopeConfigChannelSampleTime.class)
	public IDigScopeConfigChannelSampleTime getSampleTime() {
		return sampleTime;
	}
	/**
	 * @param sampleTime the sampleTime to set
	 */
	public void setSampleTime(IDigScopeConfigChannelSampleTime sampleTime) {
		this.sampleTime = sampleTime;
	}
    
}
