/*
 * One sample point of a track: a float time paired with a float value.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeSampleData {
	
	public float getTime();
	
	public void setTime(float time);
	
	public float getValue();
	
	public void setValue(float value);
	
}
