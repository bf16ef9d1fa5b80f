/*
 * Holds one parameter write's remote ID, index and status flag.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface IParamWriteResult {
	public byte[] getRemoteId();
	public int getIndex();
	public boolean isStatus();

}
