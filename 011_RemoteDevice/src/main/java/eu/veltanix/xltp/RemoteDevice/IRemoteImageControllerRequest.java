/*
 * Read-only view of a request: kind, index, value, status, bytes, node.
 */
package eu.veltanix.xltp.RemoteDevice;

public interface IRemoteImageControllerRequest {

	ERemoteImageControllerRequestsKind getType();
	
	int getRemoteIndex();
	
	Object getValue();
	
	boolean getStatus();
	
	byte[] getByteArrayValue();
	
	Object getNode();
}
