/*
 * Moves compressed parameter tables and their defaults between a remote device and a temp
 * location: the fetch and upload calls return success flags, the temp reads return streams.
 */
package eu.veltanix.xltp.DeviceCommunication;

import java.io.InputStream;

public interface IXltpParamTableTempFolder {
	public boolean getCompressedParamTableFromRemote(byte[] remoteDevice);
	public InputStream getCompressedParamTableFromTemp();
	public boolean putCompressedParamTableToRemote(byte[] remoteDevice, InputStream inputStream);
	/**
	 * This upload overload takes no stream, unlike the one above.
	 */
	public boolean putCompressedParamTableToRemote(byte[] remoteDevice);
	public boolean getCompressedParamTableDefaultsFromRemote(byte[] remoteDevice);
	public InputStream getCompressedParamTableDefaultsFromTemp();
}
