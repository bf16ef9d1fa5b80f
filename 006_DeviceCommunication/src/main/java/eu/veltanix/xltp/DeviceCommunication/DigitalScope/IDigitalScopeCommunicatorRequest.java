/*
 * Describes the single object passed to every scope provider call: a remote ID plus channel index,
 * period, trigger settings, capture and pre-trigger times, message, capabilities, remote signature
 * and a result code. Through this interface the remote ID is the only value with no setter, so it
 * cannot be changed here.
 */
package eu.veltanix.xltp.DeviceCommunication.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.IDigScopeCapabilities;

public interface IDigitalScopeCommunicatorRequest {
	public byte[] getRemoteID();
	public int getChannelIndex();
	public void setChannelIndex(final int channelIndex);
	public float getPeriod();
	public void setPeriod(final float period);
	public int getTriggerType();
	public void setTriggerType(final int triggerType);
	/**
	 * The threshold is raw bytes rather than a number, so its width and layout are left to the
	 * implementation.
	 */
	public byte[] getTriggerThreshold();
	public void setTriggerThreshold(final byte[] data);
	public int getTriggerPolicyFiller();
	public void setTriggerPolicyFiller(final int polFil);
	public float getCaptureTime();
	public void setCaptureTime(final float captureTime);
	public float getPreTriggerTime();
	public void setPreTriggerTime(final float preTriggerTime);
	public void setMessage(final String message);
	public String getMessage();
	public void setCapabilities(final IDigScopeCapabilities capabilities);
	public IDigScopeCapabilities getCapabilities();
	public void setRemoteSignature(final String remoteSignature);
	public String getRemoteSignature();
	public void setProgResult(final int progResult);
	public int getProgResult();
}
