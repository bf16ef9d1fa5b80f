package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTrigger;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTriggerThreshold;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = { 
	  "idx", 
	  "remoteIndex", 
	  "type", 
	  "threshold" 
      }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeConfigTrigger")
@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeConfigTrigger implements IDigScopeConfigTrigger {
	private static final long serialVersionUID = 9223303111979446105L;
    private int idx;
    private int remoteIndex;
    private int type;
    private IDigScopeConfigTriggerThreshold threshold;
    
	/**
	 * @return the idx
	 */
	@XmlAttribute
	public int getIdx() {
		return idx;
	}
	/**
	 * @param idx the idx to set
	 */
	public void setIdx(int idx) {
		this.idx = idx;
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
	 * @return the type
	 */
	@XmlElement(name = "Type")
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the threshold
	 */
	@XmlElement(name = "Threshold", type = DigScopeConfigTriggerThreshold.class)
	public IDigScopeConfigTriggerThreshold getThreshold() {
		return threshold;
	}
	/**
	 * @param threshold the threshold to set
	 */
	public void setThreshold(IDigScopeConfigTriggerThreshold threshold) {
		this.threshold = threshold;
	}
    
    
}
