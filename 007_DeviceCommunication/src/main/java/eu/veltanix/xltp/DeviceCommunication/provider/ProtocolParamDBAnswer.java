/*
 * Carries one answer from the parameter-database callbacks as a remote-controller request, holding
 * its kind, a parameter index, a raw byte value and a status flag.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;

public class ProtocolParamDBAnswer implements IRemoteImageControllerRequest {

	ERemoteImageControllerRequestsKind requestType;
	int remoteIndex;
	byte[] value;
	boolean status;
	
	public ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind requestType, int remoteIndex, byte[] value, boolean status) {
		this.requestType = requestType;
		this.remoteIndex = remoteIndex;
		this.value = value;
		this.status = status;
	}
	
	public ERemoteImageControllerRequestsKind getType() {
		return requestType;
	}

	public int getRemoteIndex() {
		return remoteIndex;
	}

	/**
	 * Always returns null; the payload is available only from getByteArrayValue.
	 */
	public Object getValue() {
		return null;
	}

	public boolean getStatus() {
		return status;
	}

	public byte[] getByteArrayValue() {
		return value;
	}

	public Object getNode() {
		return null;
	}

}
