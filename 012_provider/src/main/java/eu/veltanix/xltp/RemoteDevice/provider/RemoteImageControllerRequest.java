/*
 * Carries one controller request: a kind plus an optional payload of remote index, value, status
 * flag, byte array and node, which the getters hand back as stored. The shorter constructors leave
 * the unset fields at Java defaults: index 0, status false, and null for value, byte array and
 * node.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;

public class RemoteImageControllerRequest implements IRemoteImageControllerRequest {

	ERemoteImageControllerRequestsKind requestType;
	int remoteIndex;
	Object value;
	boolean status;
	byte[] byteArrayValue;
	Object node;
	
	/**
	 * The byte array is stored by reference and getByteArrayValue returns that same array, so
	 * later changes to it by either side are seen by both.
	 */
	public RemoteImageControllerRequest(ERemoteImageControllerRequestsKind requestType,int remoteIndex,Object value,boolean status ,byte[] byteArrayValue,Object node){
		this.requestType    =   requestType   ;
		this.remoteIndex    =   remoteIndex   ;
		this.value          =   value         ;
		this.status         =   status        ;
		this.byteArrayValue =   byteArrayValue;
		this.node           =   node          ;		
	}
	
	//generic constructor
	public RemoteImageControllerRequest(ERemoteImageControllerRequestsKind requestType) {
		this.requestType = requestType ;
	}


	//constructor that take a value
	public RemoteImageControllerRequest(ERemoteImageControllerRequestsKind requestType,Object value) {
		this.requestType = requestType ;
		this.value       = value       ;
	}
		
	@Override
	public ERemoteImageControllerRequestsKind getType() {
		return this.requestType;
	}

	
	@Override
	public int getRemoteIndex() {
		return this.remoteIndex;
	}
	
	
	@Override
	public Object getValue() {
		return this.value;
	}
	
	@Override
	public boolean getStatus() {
		return this.status;
	}

	@Override
	public byte[] getByteArrayValue() {
		return this.byteArrayValue;		
	}
	
	@Override
	public Object getNode() {
		return this.node;
	}
	
}
