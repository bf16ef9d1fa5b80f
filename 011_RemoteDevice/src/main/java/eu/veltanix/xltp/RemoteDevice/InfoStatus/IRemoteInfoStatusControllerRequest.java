/*
 * Info status controller request: one request kind plus an untyped event payload.
 */
package eu.veltanix.xltp.RemoteDevice.InfoStatus;

public interface IRemoteInfoStatusControllerRequest {
	public ERemoteInfoStatusControllerRequestKind getRequestType();
	public Object getEventContent();
}
