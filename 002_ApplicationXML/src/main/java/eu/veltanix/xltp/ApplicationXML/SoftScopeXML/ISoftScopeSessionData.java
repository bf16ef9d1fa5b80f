/*
 * Describes how a session is set up: a session id and a sample count, then a trigger source,
 * slope, value and pre-trigger time. It also lists tracks, each pointing to a dictionary object.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

import java.util.List;

public interface ISoftScopeSessionData {
	
	public int getSessionId();
	
	public void setSessionId(int sessionId);
	
	public int getNumSamples();
	
	public void setNumSamples(int numSamples);
	
	public String getTriggerSource();
	
	public void setTriggerSource(String triggerSource);
	
	/**
	 * The trigger slope, like timePrescaler and PLCSymTab, is a boolean, so each can take only two
	 * settings.
	 */
	public boolean getTriggerSlope();
	
	public void setTriggerSlope(boolean triggerSlope);
	
	public float getTriggerValue();
	
	public void setTriggerValue(float triggerValue);
	
	public float getPreTriggerTime();
	
	public void setPreTriggerTime(float preTriggerTime);
	
	public List<ISoftScopeTrackInfo> getTrack();
	
	public void setTrack(List<ISoftScopeTrackInfo> track);
	
	public boolean getTimePrescaler();
	
	public void setTimePrescaler(boolean timePrescaler);
	
	public boolean getPLCSymTab();
	
	public void setPLCSymTab(boolean PLCSymTab);
	
}
