/*
 * Exposes native encoding and decoding of XML data as byte arrays, and names its libraries through
 * the two AbstractWrapper overrides. Both native methods are synchronized on the instance, so
 * calls on one wrapper run one at a time.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

/**
 * This class is a wrapper for ObjDictEncoderWrapper native library calls.
 */
public class ObjDictEncoderWrapper extends AbstractWrapper {

	private final String libName = "ObjDictEncoderWrapper";
	private final String wrappedLibName = "objdictencoder";

	@Override
	protected String getLibName() {
		return this.libName;
	}

	@Override
	protected String getWrappedLibName() {
		return this.wrappedLibName;
	}

	public synchronized native byte [] encodeXMLData(byte [] decodedXMLData) throws WrapperException;
	public synchronized native byte [] decodeXMLData(byte [] encodedXMLData) throws WrapperException;

}
