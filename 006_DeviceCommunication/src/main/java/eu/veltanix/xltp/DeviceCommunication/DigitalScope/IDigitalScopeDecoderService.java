/*
 * Declares decoding of binary remote scope data, together with XML info bytes, into an input
 * stream, and writing binary data to a file path.
 */
package eu.veltanix.xltp.DeviceCommunication.DigitalScope;

import java.io.InputStream;

public interface IDigitalScopeDecoderService {
	public final static String OSCILLOSCOPE_BINARY_DUMP = "eu.veltanix.xltp.oscilloscopeBinaryDump";

	public InputStream decodeXmlData(byte[] binaryRemoteData, byte[] xmlInfo);
	
	public void dumpBinaryDataToDisk(byte[] binaryData, String dumpFilePath);

}
