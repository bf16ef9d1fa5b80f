/*
 * Binds Java to the native decoder library for digital scope data, loading it when an instance is
 * constructed. decodeByteBuffer takes a remote ID and raw buffer and returns the decoded bytes, or
 * throws WrapperException.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.provider.AbstractWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;

public class DigitalscopeDecoderWrapper extends AbstractWrapper {

	private final String libName = "DigitalScopeDecoderWrapper";
	private final String wrappedLibName = "digscopedecoder";
	
	public DigitalscopeDecoderWrapper() {
		loadDll();
	}
	
	@Override
	protected String getLibName() {
		return libName;
	}

	@Override
	protected String getWrappedLibName() {
		return wrappedLibName;
	}
	
	/**
	 * Synchronized on the wrapper instance, so concurrent decodes through one wrapper run one
	 * after another.
	 */
	public synchronized native byte[] decodeByteBuffer(byte[] remoteId, byte[] dataBuffer) throws WrapperException;
}
