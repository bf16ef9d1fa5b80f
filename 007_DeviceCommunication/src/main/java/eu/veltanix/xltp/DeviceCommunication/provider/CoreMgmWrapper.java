package eu.veltanix.xltp.DeviceCommunication.provider;

import java.io.File;

/**
 * This class is a wrapper for CoreMgmWrapper native library calls.
 */
public class CoreMgmWrapper extends AbstractWrapper {

	static final String libName = "CoreMgmWrapper";
	static final String wrappedLibName = "CoreMgm";

	/**
	 * Checks for the location of given dllName in a given targetPath: if there is no dll name in targetPath or the
	 * dll is not a regular file, null String will be returned.
	 * @param targetPath represents a folder in which the dll shall exist
	 * @param dllName represents the name of the dll file without extension.
	 * @return null if the dll file does not exist in the folder, targetPath. If the dll exists, it returns the file path (as String)
	 */
	public static String getDllFilePath(String targetPath, String dllName) {
		String dllFullName = targetPath+File.separator+dllName+".dll";
		File dllFile = new File(dllFullName);
		if (dllFile.exists() && dllFile.isFile()) {
			return dllFile.toString();
		} else {
			return null;
		}

	}

	@Override
	protected String getLibName() {
		return CoreMgmWrapper.libName;
	}

	@Override
	protected String getWrappedLibName() {
		return CoreMgmWrapper.wrappedLibName;
	}

	public synchronized native byte [] getSelectedRemoteDeviceId(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native byte [] getProtocolList(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native int getFirmwareVersion(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getFirmwarePlatformOptions(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getFirmwareRunningTarget(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getFirmwareSubTarget(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getFirmwareVersionString(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getFirmwareVerboseDescription(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native byte [] getFirmwareSignature(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native int requestCoreFirmwareUpgrade(byte [] remoteId, String fileDir, String filePath);

	/**
	 * setFriendlyName() returns a value corresponding to true if the operation request has been correctly sent.
	 */
	public synchronized native boolean setFriendlyName(byte [] remoteId, String deviceName) throws WrapperException, Exception;

	public synchronized native String getFriendlyName(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native void identifyRemote(byte [] remoteId, int mode) throws WrapperException, Exception;

	public synchronized native int getRecoveryVersion(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native byte [] getApplicationUUID(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getApplicationInfoName(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getApplicationInfoVersion(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native byte [] getParamTableSignature(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native byte [] getParamTableDefaultsSignature(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native void immediateReset(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native String getDeviceName(byte [] remoteId) throws WrapperException, Exception;

	public synchronized native int getDeviceSerialNumber(byte [] remoteId) throws WrapperException, Exception;


}
