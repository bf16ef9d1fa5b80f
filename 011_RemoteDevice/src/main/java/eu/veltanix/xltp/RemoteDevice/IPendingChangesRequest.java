/*
 * Declares a message holder whose boolean answer can be read and set.
 */
package eu.veltanix.xltp.RemoteDevice;

public interface IPendingChangesRequest {

	String getMessage();
	
	boolean getAnswer();
	
	void setAnswer(boolean answer);
}
