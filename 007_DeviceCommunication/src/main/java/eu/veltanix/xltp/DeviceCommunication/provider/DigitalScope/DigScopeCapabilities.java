/*
 * Holds the limits a digital scope remote reports: channel and trigger counts, base sample size,
 * time base and buffer size. The communication provider creates an empty instance and hands it to
 * the native getRemoteCapabilities call. It attaches the instance to the request only when that
 * call returns 0.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.IDigScopeCapabilities;

public class DigScopeCapabilities implements IDigScopeCapabilities {

	/**
	 * Every field starts at zero and stays zero until its setter runs, so an instance that was
	 * never filled reads as all-zero limits.
	 */
	private int maxChannels;
	private int maxTriggers;
	private int baseSampleSize;
	private float timeBase;
	private int bufferSize;
	
	public int getMaxChannels() {
		return maxChannels;
	}
	public void setMaxChannels(int maxChannels) {
		this.maxChannels = maxChannels;
	}
	public int getMaxTriggers() {
		return maxTriggers;
	}
	public void setMaxTriggers(int maxTriggers) {
		this.maxTriggers = maxTriggers;
	}
	public int getBaseSampleSize() {
		return baseSampleSize;
	}
	public void setBaseSampleSize(int baseSampleSize) {
		this.baseSampleSize = baseSampleSize;
	}
	public float getTimeBase() {
		return timeBase;
	}
	public void setTimeBase(float timeBase) {
		this.timeBase = timeBase;
	}
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	
}
