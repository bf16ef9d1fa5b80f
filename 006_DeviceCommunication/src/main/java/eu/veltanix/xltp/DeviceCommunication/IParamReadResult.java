/*
 * Holds one parameter read's remote ID, index and result bytes.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface IParamReadResult {
	public byte[] getRemoteId();
	public int getIndex();
	public byte[] getResult();
}
