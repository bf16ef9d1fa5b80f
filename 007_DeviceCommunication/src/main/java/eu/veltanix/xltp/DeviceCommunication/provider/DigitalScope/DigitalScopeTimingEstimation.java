/*
 * Holds a timing estimate for a digital scope capture: a channel count, a maximum capture time and
 * an array of per-channel timings. The count and the array are set separately, so nothing keeps
 * them in step.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeTimingEstimation;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeTimingSingleChannel;

public class DigitalScopeTimingEstimation implements IDigitalScopeTimingEstimation {

	private int channelsCount;
	private float maxCaptureTime;
	/**
	 * Neither constructor sets this array, so getChannelsList returns null until setChannelsList
	 * is called.
	 */
	private DigitalScopeTimingSingleChannel[] channelsList;

	
	public DigitalScopeTimingEstimation() {	
	}
	
	public DigitalScopeTimingEstimation(int newChannelsCount, float newCaptureTime) {	
		channelsCount = newChannelsCount;
		maxCaptureTime = newCaptureTime;
	}
	
	public int getChannelsCount() {
		return channelsCount;
	}

	public void setChannelsCount(int channelsCount) {
		this.channelsCount = channelsCount;
	}

	public float getMaxCaptureTime() {
		return maxCaptureTime;
	}

	public void setMaxCaptureTime(float maxCaptureTime) {
		this.maxCaptureTime = maxCaptureTime;
	}

	@Override
	public IDigitalScopeTimingSingleChannel[] getChannelsList() {
		return channelsList;
	}

	public void setChannelsList(DigitalScopeTimingSingleChannel[] channelsList) {
		this.channelsList = channelsList;
	}
}
