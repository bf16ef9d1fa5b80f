/*
 * Gives one channel's remote index and its sampling time as a float.
 */
package eu.veltanix.xltp.DeviceCommunication.DigitalScope;

public interface IDigitalScopeTimingSingleChannel {
	public int getRemoteIndex();
	public float getSamplingTime();
}
