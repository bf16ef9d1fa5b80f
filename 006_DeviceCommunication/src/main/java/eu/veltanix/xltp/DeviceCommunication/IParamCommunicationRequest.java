package eu.veltanix.xltp.DeviceCommunication;

/**
 * Object to be passed by Display to wake up FSM assigned to remote device
 * 
 */
public interface IParamCommunicationRequest {
	public EParamCommunicationRequest getType();
	public byte[] getRemoteID();
	public int getRemoteIndex();
	public byte[] getValue();
	public boolean getStatus();
}
