package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.EParamCommunicationRequest;
import eu.veltanix.xltp.DeviceCommunication.IParamCommunicationRequest;

/**
 * This class implements the interface used to handle the request to execute during the communication with the remote devices.
 * Depending on the task to manage different fields of this class are considered significant
 *
 */
public class ParamCommunicationRequest implements IParamCommunicationRequest {

	/**
	 * The kind of request we must execute. It can be for connecting to a device, disconnecting,
	 * getting the parameters signature, sending the parameters to the HW, sending a specific parameter, getting a specific parameter.
	 * 
	 */
	EParamCommunicationRequest requestType;
	/**
	 * The ID of the remote device we are working with. It is not significant if we are not working with a specific device.
	 */
	byte[] remoteID;
	/**
	 * The index of the parameter contained in the param table for which we are interested in. Used only for write and read requests.
	 */
	int remoteIndex;
	/**
	 * The value of the parameter to write or read depending on the request type.
	 */
	byte[] value;
	
	/**
	 * The expected or set status for the parameter to read or write. 
	 */
	boolean status;

	public ParamCommunicationRequest(EParamCommunicationRequest requestType, byte[] remoteID, int remoteIndex,
			byte[] value, boolean status) {
		this.requestType = requestType;
		this.remoteID = remoteID;
		this.remoteIndex = remoteIndex;
		this.value = value;
		this.status = status;
	}

	@Override
	public EParamCommunicationRequest getType() {
		return requestType;
	}

	@Override
	public byte[] getRemoteID() {
		return remoteID;
	}

	@Override
	public int getRemoteIndex() {
		return remoteIndex;
	}

	@Override
	public byte[] getValue() {
		return value;
	}

	@Override
	public boolean getStatus() {
		return status;
	}
}
