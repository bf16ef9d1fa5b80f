/*
 * Declares the native entry points of the parameter-database library for connecting and
 * disconnecting a remote device, requesting its parameter signature, storing parameters and
 * reading or writing one parameter by index. The constructor calls the base class's loadDll, and
 * the native methods are synchronized so calls on one instance never overlap.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

public class ProtocolParamDBWrapper extends AbstractWrapper {

	private final String libName = "ProtocolParamDBWrapper";
	private final String wrappedLibName = "ProtocolParamDB";

	@Override
	protected String getLibName() {
		return libName;
	}

	@Override
	protected String getWrappedLibName() {
		return wrappedLibName;
	}
	
	public ProtocolParamDBWrapper()
	{
		loadDll();
	}
	
	public int getVersion()
	{
		// Fixed version number that this wrapper reports.
		return 1;
	}

	// manager functions
	public synchronized native boolean connectRemoteHw(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean getParameterSignature(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean disconnectRemoteHw(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean storeParameters(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean readParameter(byte[] remoteId, int remoteIndex) throws WrapperException, Exception;

	public synchronized native boolean writeParameter(byte[] remoteId, int remoteIndex, byte[] value);
}
