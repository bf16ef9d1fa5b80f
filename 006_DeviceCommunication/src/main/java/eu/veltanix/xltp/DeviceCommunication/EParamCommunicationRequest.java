/*
 * Lists six kinds of parameter communication request, from connecting to reading.
 */
package eu.veltanix.xltp.DeviceCommunication;

public enum EParamCommunicationRequest {
	CONNECT,
	DISCONNECT,
	GETSIGNATURE,
	STORE,
	WRITE,
	READ
}
