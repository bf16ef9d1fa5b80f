/*
 * Holds the timing for one channel of a digital scope capture: the channel's remote index and its
 * sampling time. Instances fill DigitalScopeTimingEstimation's channel array.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeTimingSingleChannel;

public class DigitalScopeTimingSingleChannel implements IDigitalScopeTimingSingleChannel {

	private int remoteIndex;
	private float samplingTime;
	
	public DigitalScopeTimingSingleChannel() {	
	}
	
	/**
	 * Sets both values at once; the no-argument constructor leaves the index at 0 and the sampling
	 * time at 0.0.
	 */
	public DigitalScopeTimingSingleChannel(int newIndex, float newSamplingTime) {
		remoteIndex = newIndex;
		samplingTime = newSamplingTime;
	}
	
	public int getRemoteIndex() {
		return remoteIndex;
	}

	public void setRemoteIndex(int remoteIndex) {
		this.remoteIndex = remoteIndex;
	}

	public float getSamplingTime() {
		return samplingTime;
	}

	public void setSamplingTime(float samplingTime) {
		this.samplingTime = samplingTime;
	}

}
