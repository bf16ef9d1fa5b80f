/*
 * Declares core device operations, most of them taking the active Eclipse project: selecting the
 * remote device, reading its identifiers, friendly name, firmware signature and application info,
 * resetting or identifying it, and checking how well the project matches it.
 */
package eu.veltanix.xltp.DeviceCommunication;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;

import org.eclipse.core.resources.IProject;

public interface ICoreCommunication {
	/**
	 * Two overloads return device ID bytes; this one takes no argument, the next is given new ID
	 * bytes.
	 */
	byte[] selectRemoteDevice();
	byte[] selectRemoteDevice(byte[] newRemoteDevice);
	void resetDevice(IProject activeProject);
	String getRemoteParamTableIdentifier(IProject activeProject);
	String getRemoteProjectUUID(IProject activeProject);
	String getFriendlyName(IProject activeProject);
	IXmlDeviceInfo getDeviceInfo(IProject activeProject, IXmlDeviceInfo template);
	String retrieveAndUpdateFirmwareSignature(IProject activeProject);
	String getFirmwareSignature(IProject activeProject);
	void identifyDevice(IProject activeProject);
	boolean setFriendlyName(IProject activeProject, String name);
	/**
	 * Returns a graded merge match level rather than a plain yes or no.
	 */
	EMergeMatchLevel checkXltpProjectMatch(IProject activeProject);
	String getInfo();
	String getApplicationInfoName(IProject activeProject);
	String getApplicationInfoVersion(IProject activeProject);
	String getRemoteParamTableDefaultsIdentifier(IProject activeProject);
}
