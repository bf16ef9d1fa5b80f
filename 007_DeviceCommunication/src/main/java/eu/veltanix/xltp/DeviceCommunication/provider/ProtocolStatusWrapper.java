/*
 * Declares the native entry points of the status library for registering and unregistering a
 * remote device and for requesting its signature and notifications. The constructor calls the base
 * class's loadDll, and the native methods are synchronized so calls on one instance never overlap.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

public class ProtocolStatusWrapper extends AbstractWrapper {

	private final String libName = "ProtocolStatusWrapper";
	private final String wrappedLibName = "ProtocolStatus";

	@Override
	protected String getLibName() {
		return libName;
	}

	@Override
	protected String getWrappedLibName() {
		return wrappedLibName;
	}

	public ProtocolStatusWrapper()
	{
		loadDll();
	}

	public int getVersion()
	{
		return 1;
	}

	public synchronized native boolean registerDevice(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean unregisterDevice(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean requestSignature(byte[] remoteId) throws WrapperException, Exception;

	public synchronized native boolean requestNotifications(byte[] remoteId) throws WrapperException, Exception;

}
