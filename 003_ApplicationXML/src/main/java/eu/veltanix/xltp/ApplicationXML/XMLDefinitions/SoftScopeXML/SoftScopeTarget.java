/*
 * Holds the limits of the scope target: the maximum track count, the maximum sample count and the
 * sample time base. Each is written as a child element named after its getter. The values are only
 * stored; nothing here checks a session against them.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTarget;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeTarget implements ISoftScopeTarget
{
	private int maxTracks;
	
	private int maxSamples;
	
	private int sampleTimeBase;

	@XmlElement()
	public int getMaxTracks() {
		return maxTracks;
	}
	
	public void setMaxTracks(int newValue){
		this.maxTracks=newValue;
	}
	
	@XmlElement()
	public int getMaxSamples() {
		return maxSamples;
	}

	public void setMaxSamples(int newValue){
		this.maxSamples=newValue;
	}

	@XmlElement()
	public int getSampleTimeBase(){
		return sampleTimeBase;
	}

	public void setSampleTimeBase(int newValue){
		this.sampleTimeBase=newValue;
	}
	
}
