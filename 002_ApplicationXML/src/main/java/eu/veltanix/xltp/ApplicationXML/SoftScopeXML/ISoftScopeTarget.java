/*
 * Gives the target limits as ints: a maximum track count, a maximum sample count and a sample time
 * base.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeTarget {
	
	public int getMaxTracks();
	
	public void setMaxTracks(int maxTracks);
	
	public int getMaxSamples();
	
	public void setMaxSamples(int maxSamples);
	
	public int getSampleTimeBase();
	
	public void setSampleTimeBase(int sampleTimeBase);
	
}
