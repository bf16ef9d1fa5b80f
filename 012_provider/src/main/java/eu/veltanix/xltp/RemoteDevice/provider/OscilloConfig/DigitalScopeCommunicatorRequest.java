/*
 * Holds one digital scope request as a mutable parameter object passed to the scope communicator.
 * The constructor sets only the remote device address. The caller fills the channel, period,
 * trigger and timing settings through the setters before a call such as getRawConfig or
 * getRawData. The result fields (signature, capabilities, message and programming result) are
 * written and read around that call. Unset numeric fields stay 0 and unset references stay null,
 * and both byte arrays are kept by reference, so later changes to the caller's array show through
 * the getters.
 */
package eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig;

import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicatorRequest;
import eu.veltanix.xltp.DeviceCommunication.IDigScopeCapabilities;

public class DigitalScopeCommunicatorRequest implements IDigitalScopeCommunicatorRequest {
	private byte[] remoteID;
	private int channelIndex;
	private float period;
	private int triggerType;
	/**
	 * Stored exactly as passed to setTriggerThreshold, with no check on its length or content, so
	 * it is null until that setter is called.
	 */
	private byte[] triggerThreshold;
	private int triggerPolicyFiller;
	private float captureTime;
	private float preTriggerTime;
	private String remoteSignature;
	private IDigScopeCapabilities capabilities;
	/**
	 * After a failed getRawConfig or getRawData call, the download thread appends this text to its
	 * error notice, so a request whose message was never set yields the text "null" there.
	 */
	private String message;
	private int progResult;

	/**
	 * @param remoteID
	 *            the address of the remote device
	 */
	public DigitalScopeCommunicatorRequest(byte[] remoteID) {
		this.remoteID = remoteID;
	}

	public byte[] getRemoteID() {
		return remoteID;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public float getPeriod() {
		return period;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public byte[] getTriggerThreshold() {
		return triggerThreshold;
	}

	public int getTriggerPolicyFiller() {
		return triggerPolicyFiller;
	}

	public float getCaptureTime() {
		return captureTime;
	}

	public float getPreTriggerTime() {
		return preTriggerTime;
	}

	@Override
	public void setChannelIndex(int index) {
		this.channelIndex = index;
	}

	@Override
	public void setPeriod(float period) {
		this.period = period;
	}

	@Override
	public void setTriggerType(int type) {
		this.triggerType = type;
	}

	@Override
	public void setTriggerThreshold(byte[] threshold) {
		this.triggerThreshold = threshold;
	}

	@Override
	public void setTriggerPolicyFiller(int fillerValue) {
		this.triggerPolicyFiller = fillerValue;
	}

	@Override
	public void setCaptureTime(float captureTime) {
		this.captureTime = captureTime;

	}

	@Override
	public void  setPreTriggerTime(float preTriggerTime) {
		this.preTriggerTime = preTriggerTime;

	}

	/**
	 * @return the remoteSignature
	 */
	@Override
	public String getRemoteSignature() {
		return remoteSignature;
	}

	/**
	 * @param remoteSignature
	 *            the remoteSignature to set
	 */
	public void setRemoteSignature(String remoteSignature) {
		this.remoteSignature = remoteSignature;
	}

	@Override
	public IDigScopeCapabilities getCapabilities() {
		return this.capabilities;
	}

	/**
	 * @param capabilities
	 *            the capabilities to set
	 */
	public void setCapabilities(IDigScopeCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param progResult
	 *            the progResult to set
	 */
	public void setProgResult(int progResult) {
		this.progResult = progResult;
	}

	@Override
	public int getProgResult() {
		return progResult;
	}

}
