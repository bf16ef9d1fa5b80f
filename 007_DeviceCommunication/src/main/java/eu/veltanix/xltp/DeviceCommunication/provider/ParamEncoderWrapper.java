/*
 * Exposes one native call that turns parameter file bytes plus a variable key into decoded XML
 * text, and names its libraries through the AbstractWrapper overrides. The call is synchronized
 * per instance and may throw WrapperException or any other Exception.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

/**
 * This class is a wrapper for ParamEncoderWrapper's calls.
 */
public class ParamEncoderWrapper extends AbstractWrapper {

	private final String libName = "ParamEncoderWrapper";
	private final String wrappedLibName = "paramencoder";

	@Override
	protected String getLibName() {
		return this.libName;
	}

	@Override
	protected String getWrappedLibName() {
		return this.wrappedLibName;
	}

	public synchronized native String getXmlDecodedData(byte [] paramFileData, byte [] paramVariableKey)
																												throws WrapperException, Exception;
}
