/*
 * Exposes a channel count, a maximum capture time and the per-channel timing entries.
 */
package eu.veltanix.xltp.DeviceCommunication.DigitalScope;

public interface IDigitalScopeTimingEstimation {
	public int getChannelsCount();
	public float getMaxCaptureTime();
	public IDigitalScopeTimingSingleChannel[] getChannelsList();
}
