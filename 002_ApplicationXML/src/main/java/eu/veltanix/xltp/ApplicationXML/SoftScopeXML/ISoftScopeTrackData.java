/*
 * One track stored with graph data: a name, an um string, and float scale, offset and time shift.
 * It also holds an int color, a note, and its list of ISoftScopeSampleData points.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

import java.util.List;

public interface ISoftScopeTrackData { 
	
	public String getName();
	
	public void setName(String name);
	
	public String getUm();
	
	public void setUm(String um);
	
	public float getScale();
	
	public void setScale(float scale);
	
	public float getOffset();
	
	public void setOffset(float offset);
	
	public int getColor();
	
	public void setColor(int color);
	
	public String getNote();
	
	public void setNote(String note);
	
	public float getTimeShift();
	
	public void setTimeShift(float timeShift);
	
	/**
	 * Each sample pairs a time with a value, so a track's points can be plotted in time order.
	 */
	public List<ISoftScopeSampleData> getSamples();
	
	public void setSamples(List<ISoftScopeSampleData> samples);
	
}
