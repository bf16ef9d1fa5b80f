/*
 * Holds device information fields through plain getters and setters, with one conversion:
 * setRecVersion turns a packed integer into a "V" version string, and only that string is kept.
 * Byte arrays are stored and returned as the same references, so the caller that sets an array and
 * every reader of it share one object.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.ICoreMgmDeviceInfo;

/**
 * CoreMgmDeviceInfo aggregates a subset of device information provided using CoreMgmWrapper interface.
 */
public class CoreMgmDeviceInfo implements ICoreMgmDeviceInfo {

	private byte [] protocolIdList;
	private int fwVersion;
	private String fwPlatform;
	private String fwTarget;
	private String fwSubTarget;
	private String fwVersionString;
	private String fwVerbose;
	private String friendlyName;
	/**
	 * Holds only the formatted text built by setRecVersion, never the raw integer, and stays null
	 * until that setter is called.
	 */
	private String recVersion;
	private byte [] appInfoUuid;
	private String appInfoName;
	private String appInfoVersion;
	private byte [] appInfoParSignature;

	public byte [] getProtocolIdList(){
		return protocolIdList;
	}

	/**
	 * Keeps the caller's array reference itself, so later changes to that array show through
	 * getProtocolIdList.
	 */
	public void setProtocolIdList(byte [] protocolId){
		this.protocolIdList = protocolId;
	}

	public int getFwVersion(){
		return fwVersion;
	}

	public void setFwVersion(int fwVersion){
		this.fwVersion = fwVersion;
	}

	public String getFwPlatform(){
		return fwPlatform;
	}

	public void setFwPlatform(String fwPlatform){
		this.fwPlatform = fwPlatform;
	}

	public String getFwTarget(){
		return fwTarget;
	}

	public void setFwTarget(String fwTarget){
		this.fwTarget = fwTarget;
	}

	public String getFwSubTarget(){
		return fwSubTarget;
	}

	public void setFwSubTarget(String fwSubTarget){
		this.fwSubTarget = fwSubTarget;
	}

	public String getFwVersionString(){
		return fwVersionString;
	}

	public void setFwVersionString(String fwVersionString){
		this.fwVersionString = fwVersionString;
	}

	public String getFwVerbose(){
		return fwVerbose;
	}

	public void setFwVerbose(String fwVerbose){
		this.fwVerbose = fwVerbose;
	}

	public String getFriendlyName(){
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName){
		this.friendlyName = friendlyName;
	}

	public String getRecVersion(){
		return recVersion;
	}

	/**
	 * Converts the raw recovery version into a "V&lt;hi&gt;.&lt;lo&gt;.&lt;build&gt;" string.
	 * @param recVersion the raw recovery version, byte-swapped before decoding
	 */
	public void setRecVersion(int recVersion){
		// Worked example: 0x0A000201 reverses to 0x0102000A, giving hi 1, lo 2, build 10 and the
		// string "V1.2.10".
		int bigEndian = Integer.reverseBytes(recVersion);
		// The build takes the low 16 bits (0 to 65535), while lo and hi take one byte each from
		// the upper half; the masks keep all three values non-negative.
		int build = bigEndian & 0xffff;
		int lo = (bigEndian>>16) & 0xff;
		int hi = (bigEndian>>24) & 0xff;
		this.recVersion = "V" + Integer.toString(hi) + "." + Integer.toString(lo) + "." + Integer.toString(build);
	}

	public byte [] getAppInfoUuid(){
		return appInfoUuid;
	}

	public void setAppInfoUuid(byte [] appInfoUuid){
		this.appInfoUuid = appInfoUuid;
	}

	public String getAppInfoName(){
		return appInfoName;
	}

	public void setAppInfoName(String appInfoName){
		this.appInfoName = appInfoName;
	}

	public String getAppInfoVersion(){
		return appInfoVersion;
	}

	public void setAppInfoVersion(String appInfoVersion){
		this.appInfoVersion = appInfoVersion;
	}

	public byte [] getAppInfoParSignature(){
		return appInfoParSignature;
	}

	public void setAppInfoParSignature(byte [] appInfoParSignature){
		this.appInfoParSignature = appInfoParSignature;
	}

}
