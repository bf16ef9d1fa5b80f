package eu.veltanix.xltp.DeviceCommunication;

/**
 * Interface to be used between server and GUI components.
 */
public interface IDeviceValuesChange {
	
	/**
	 * 
	 * @param newStatus = true - remote device connected
	 */
	void setNewStatus(boolean newStatus);
	
	/**
	 * 
	 * @param paramSignature - signature of device parameters
	 */
	void setParamSignature(byte[] paramSignature);
	
	/**
	 * 
	 * @param paramReadResult - value read from the device
	 */
	void setReadResult(IParamReadResult paramReadResult);
	
	/**
	 * 
	 * @param remoteId - remote device id
	 * @param status - success?
	 */
	void setWriteResult (int remoteId, boolean status);
	
	/**
	 * 
	 * @param error - operation not performed due to a system error
	 */
	void setStoreResult(boolean error);
}
