package eu.veltanix.xltp.DeviceCommunication;

/**
 * Requests to perform a specific action for specific device
 * If action can be performed immediately it will send response immediately,
 * otherwise it will initiate AsyncOperationRequest and wait for callback
 */
public interface IParamCommunication {
	void connectRemoteDevice(byte[] remoteDevice);
	void disconnectRemoteDevice(byte[] remoteDevice);
	void getParametersSignature(byte[] remoteDevice);
	void writeParamToRemote(byte[] remoteDevice, int remoteId, byte[] value);
	void readParamFromRemote(byte[] remoteDevice, int remoteId);
	void storeRemoteDeviceParams(byte[] remoteDevice);
}
