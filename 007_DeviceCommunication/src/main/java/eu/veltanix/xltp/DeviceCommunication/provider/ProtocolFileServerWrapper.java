/*
 * Declares the native entry points of the file-server library for putting, getting, listing and
 * deleting files on a remote device. Each call is addressed by a device name and a target store.
 * The library names are handed to the base class, and the native methods are synchronized, so
 * calls on one instance run one at a time.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

public class ProtocolFileServerWrapper extends AbstractWrapper {

	private final String libName = "ProtocolFileServerWrapper";
	private final String wrappedLibName = "ProtocolFileServer";

	@Override
	protected String getLibName() {
		return libName;
	}

	@Override
	protected String getWrappedLibName() {
		return wrappedLibName;
	}

	// manager functions
	public synchronized native boolean putFileToRemote(byte[] deviceName, String targetStore, String sourceFilePath, String targetFilePath, int fileAttributes) throws WrapperException, Exception;

	public synchronized native boolean getFileFromRemote(byte[] deviceName, String targetStore, String sourceFilePath, String targetFilePath) throws WrapperException, Exception;
	
	public synchronized native boolean getFileListFromRemote(byte[] deviceName, String targetStore, String commonFileIndication) throws WrapperException, Exception;
	
	public synchronized native boolean deleteFileFromRemote(byte[] deviceName, String targetStore, String targetFilePath) throws WrapperException, Exception;

}
