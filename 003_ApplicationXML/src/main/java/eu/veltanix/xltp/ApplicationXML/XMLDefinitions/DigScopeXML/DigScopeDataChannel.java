/*
 * One channel of captured scope data: its index as the idx attribute and its samples as repeated
 * child elements.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataSample;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The factory method named here creates instances, and NONE access binds only the annotated
 * getters.
 */
@XmlType(name = "", propOrder = { 
	    "idx", 
	    "samples" 
	}, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeDataChannel")
@XmlAccessorType(XmlAccessType.NONE)


public class DigScopeDataChannel implements IDigScopeDataChannel {
	private static final long serialVersionUID = -6765450342757763348L;
	private int idx;
	// No wrapper is declared, so each sample is written as a Sample element directly inside the
	// channel element; a list of three samples gives three consecutive Sample elements.
	private List<IDigScopeDataSample> samples;
	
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
	 * @return the samples
	 */
	@XmlElement(name="Sample", type = DigScopeDataSample.class)
	public List<IDigScopeDataSample> getSamples() {
		return samples;
	}
	/**
	 * @param samples the samples to set
	 */
	public void setSamples(List<IDigScopeDataSample> samples) {
		this.samples = samples;
	}
		
}
