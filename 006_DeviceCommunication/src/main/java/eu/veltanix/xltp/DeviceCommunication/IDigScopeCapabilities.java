/*
 * Reports a scope's channel and trigger limits, base sample size, time base and buffer size.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface IDigScopeCapabilities {
	public int getMaxChannels();
	public int getMaxTriggers();
	public int getBaseSampleSize();
	public float getTimeBase();
	public int getBufferSize();
}
