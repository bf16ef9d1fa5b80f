/*
 * Read-only device information: protocol IDs, firmware version as both int and string, firmware
 * platform and targets, friendly name, and application UUID, name, version and parameter
 * signature.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface ICoreMgmDeviceInfo {
	public byte[] getProtocolIdList();
	public int getFwVersion();
	public String getFwPlatform();
	public String getFwTarget();
	public String getFwSubTarget();
	public String getFwVersionString();
	public String getFwVerbose();
	public String getFriendlyName();
	public String getRecVersion();
	public byte[] getAppInfoUuid();
	public String getAppInfoName();
	public String getAppInfoVersion();
	public byte[] getAppInfoParSignature();
}
