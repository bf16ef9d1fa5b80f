/*
 * Top-level scope configuration bean bound by JAXB: a parameter-set name, the arm settings, and
 * lists of triggers and channels, written in that order. Each list is wrapped, so channels appear
 * as Channel elements inside a Channels element, and triggers likewise inside Triggers. Members
 * are typed by interface, while the annotations name the concrete classes JAXB must instantiate
 * when reading XML back.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigArm;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTrigger;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfiguration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder uses property names, not element names; renaming a getter means updating this list, or
 * JAXB rejects the type.
 */
@XmlType(name = "", propOrder = { 
	    "parameterSet", 
	    "arm", 
        "triggers", 
        "channels" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeConfiguration")
@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeConfiguration implements IDigScopeConfiguration {
	private static final long serialVersionUID = -7211693190986607586L;
    private String parameterSet;
    private IDigScopeConfigArm arm;
    // The setters store the caller's list itself, not a copy, so later changes to that list show
    // up in the next marshal.
    private List<IDigScopeConfigTrigger> triggers;
    // A null list drops its wrapper element entirely, whereas an empty list yields an empty
    // wrapper element.
    private List<IDigScopeConfigChannel> channels;
    
	/**
	 * @return the parameterSet
	 */
	@XmlElement(name = "ParameterSet")
	public String getParameterSet() {
		return parameterSet;
	}
	/**
	 * @param parameterSet the parameterSet to set
	 */
	public void setParameterSet(String parameterSet) {
		this.parameterSet = parameterSet;
	}
	/**
	 * @return the arm
	 */
	@XmlElement(name = "Arm", type = DigScopeConfigArm.class)
	public IDigScopeConfigArm getArm() {
		return arm;
	}
	/**
	 * @param arm the arm to set
	 */
	public void setArm(IDigScopeConfigArm arm) {
		this.arm = arm;
	}
	/**
	 * @return the triggers
	 */
	@XmlElementWrapper(name = "Triggers")
	@XmlElement(name="Trigger", type = DigScopeConfigTrigger.class)
	public List<IDigScopeConfigTrigger> getTriggers() {
		return triggers;
	}
	/**
	 * @param triggers the triggers to set
	 */
	public void setTriggers(List<IDigScopeConfigTrigger> triggers) {
		this.triggers = triggers;
	}
	/**
	 * @return the channels
	 */
	@XmlElementWrapper(name = "Channels")
	@XmlElement(name = "Channel", type = DigScopeConfigChannel.class)
	public List<IDigScopeConfigChannel> getChannels() {
		return channels;
	}
	/**
	 * @param channels the channels to set
	 */
	public void setChannels(List<IDigScopeConfigChannel> channels) {
		this.channels = channels;
	}
    
    
}
