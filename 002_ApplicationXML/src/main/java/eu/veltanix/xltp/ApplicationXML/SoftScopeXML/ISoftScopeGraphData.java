/*
 * Holds graph data: a float scale, a float trigger position, and a list of ISoftScopeTrackData
 * that each carry their own samples.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

import java.util.List;

public interface ISoftScopeGraphData {
	
	public float getScale();
	
	public void setScale(float scale);
	
	public float getTriggerpos();
	
	public void setTriggerpos(float triggerpos);
	
	public List<ISoftScopeTrackData> getTrack();
	
	public void setTrack(List<ISoftScopeTrackData> track);
	
}
