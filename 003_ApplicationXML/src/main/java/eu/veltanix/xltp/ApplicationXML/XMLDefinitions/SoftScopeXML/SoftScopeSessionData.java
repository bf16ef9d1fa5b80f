/*
 * Carries the acquisition setup of a session as simple child elements: session id, sample count,
 * trigger source, slope, level and pre-trigger time, plus the time prescaler and symbol-table
 * flags and a tracks list. Each track entry is a SoftScopeTrackInfo wrapping one DictObject. This
 * list names which dictionary objects were recorded, while the graph holds their values.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSessionData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTrackInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeSessionData implements ISoftScopeSessionData
{

	private int sessionId;
	
	/**
	 * The sample count is stored as given; this class does not check it against the target's
	 * maxSamples.
	 */
	private int numSamples;
	
	private String triggerSource;
	
	private boolean triggerSlope;
	
	private float triggerValue;
	
	private float preTriggerTime;
	
	private List<ISoftScopeTrackInfo> tracks;
	
	private boolean timePrescaler;
	
	private boolean pLCSymTab;

	@XmlElement()
	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int newId){
		this.sessionId=newId;
	}
	
	@XmlElement()
	public int getNumSamples() {
		return numSamples;
	}	
	
	@Override
	public void setNumSamples(int newValue) {
		this.numSamples=newValue;
	}
	
	@XmlElement()
	public String getTriggerSource(){
		return triggerSource;
	}
	
	@Override
	public void setTriggerSource(String newSource) {
		this.triggerSource=newSource;
	}
	
	@XmlElement()
	public boolean getTriggerSlope(){
		return triggerSlope;
	}
	
	@Override
	public void setTriggerSlope(boolean newSlope) {
		this.triggerSlope=newSlope;
	}
	
	@XmlElement()
	public float getTriggerValue(){
		return triggerValue;
	}
	
	@Override
	public void setTriggerValue(float newValue) {
		this.triggerValue=newValue;		
	}
	
	@XmlElement()
	public float getPreTriggerTime(){
		return preTriggerTime;
	}

	@Override
	public void setPreTriggerTime(float newTime) {
		this.preTriggerTime=newTime;
	}
	
	/**
	 * This uses the same wrapper layout as the graph's tracks, but each track here holds a
	 * DictObject instead of samples. The two lists are kept separately, and nothing in this class
	 * ties their lengths or order together.
	 */
	@XmlElementWrapper( name = "tracks")
	@XmlElement(name = "track", type = SoftScopeTrackInfo.class)
	public List<ISoftScopeTrackInfo> getTrack() {
		return tracks;
	}

	@Override
	public void setTrack(List<ISoftScopeTrackInfo> newTrackList) {
		this.tracks=newTrackList;
	}
	
	@XmlElement()
	public boolean getTimePrescaler(){
		return timePrescaler;
	}

	@Override
	public void setTimePrescaler(boolean prescaler) {
		this.timePrescaler=prescaler;
	}

	@XmlElement()
	public boolean getPLCSymTab(){
		return pLCSymTab;
	}

	@Override
	public void setPLCSymTab(boolean newTab) {
		this.pLCSymTab=newTab;
	}
	
}
