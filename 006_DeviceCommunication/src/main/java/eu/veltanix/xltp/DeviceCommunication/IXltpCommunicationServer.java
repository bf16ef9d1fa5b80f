package eu.veltanix.xltp.DeviceCommunication;

/**
 * Core Communication Server interface to be implemented by server and consumed
 * by GUI component.
 */
public interface IXltpCommunicationServer {
	public boolean startXltpConnServer();
	
	public void stopServer();
	
	public String getInfo();
}
