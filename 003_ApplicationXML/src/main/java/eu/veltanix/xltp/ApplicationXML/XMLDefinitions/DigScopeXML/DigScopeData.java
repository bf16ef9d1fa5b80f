/*
 * Captured scope data as a JAXB bean: a format string carried as an attribute, one trigger element
 * and a wrapped list of channels. Like the configuration beans, it exposes interface types and
 * names the concrete classes in its annotations so that unmarshalling can create them.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeData;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataTrigger;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = { 
	"format", 
	"trigger", 
	"channels" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeData")
@XmlAccessorType(XmlAccessType.NONE)

public class DigScopeData implements IDigScopeData {
	private static final long serialVersionUID = 4505784229091241718L;
	// Bound through getFormat with no explicit name, so the attribute is called format.
	private String format;
	// Interface-typed; the getter's annotation supplies DigScopeDataTrigger for unmarshalling.
	private IDigScopeDataTrigger trigger;
	// Stored by reference; marshals as a Channels element holding one Channel element per list
	// entry, in list order.
	private List<IDigScopeDataChannel> channels;
	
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
	 * @return the trigger
	 */
	@XmlElement(name="Trigger", type = DigScopeDataTrigger.class)
	public IDigScopeDataTrigger getTrigger() {
		return trigger;
	}
	/**
	 * @param trigger the trigger to set
	 */
	public void setTrigger(IDigScopeDataTrigger trigger) {
		this.trigger = trigger;
	}
	/**
	 * @return the channels
	 */
	@XmlElementWrapper(name = "Channels")
	@XmlElement(name="Channel", type = DigScopeDataChannel.class)
	public List<IDigScopeDataChannel> getChannels() {
		return channels;
	}
	/**
	 * @param channels the channels to set
	 */
	public void setChannels(List<IDigScopeDataChannel> channels) {
		this.channels = channels;
	}

	
}
