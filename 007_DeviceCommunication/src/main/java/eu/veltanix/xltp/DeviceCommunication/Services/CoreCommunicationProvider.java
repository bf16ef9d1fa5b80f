/*
 * Exposes remote-device operations as an OSGi component. Each request goes to a native wrapper,
 * keyed by the 16-byte remote ID that the project preferences hold for a project. Activation
 * starts the communication server and loads the native library unless the console-mode system
 * property is set; in console mode the wrapper stays null. Every public operation locks the
 * instance, looks up the remote ID, makes one or more wrapper calls and turns byte results into
 * upper-case hex strings with DatatypeConverter. Failures are logged as global warnings and
 * reported as null, false or fallback values instead of being thrown.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IXltpCommunicationServer;
import eu.veltanix.xltp.DeviceCommunication.provider.CoreMgmWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IProject;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

/**
 * Declarative Services component providing ICoreCommunication; its two references are mandatory by
 * default, so both set methods run before activate.
 */
@Component
public class CoreCommunicationProvider implements ICoreCommunication {
	
	/**
	 * Bound communication server; this class only starts it, in activate.
	 */
	private IXltpCommunicationServer commServerService;
	/**
	 * Source of per-project data: remote ID, identification period, project UUID, param table
	 * identifier and the stored firmware signature.
	 */
	private IXltpProjectPreferences projectPreferencesService;
	/**
	 * Created only in activate outside console mode and cleared in deactivate; every device call
	 * in this class goes through it.
	 */
	private CoreMgmWrapper nativeWrapper;
	
	@Reference
	public synchronized void setCommunicationServerService(IXltpCommunicationServer r){
		commServerService = r;
	}
	
	/**
	 * Clears the field only when the instance being unbound is the one held, so a replacement
	 * bound earlier is not wiped out.
	 */
	public synchronized void unsetCommunicationServerService(IXltpCommunicationServer r){
		if(commServerService == r)
			commServerService = null;
	}
	
	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences r){
		projectPreferencesService = r;
	}
	
	/**
	 * Same identity check as the server unbind, applied to the preferences service.
	 */
	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences r){
		if(projectPreferencesService == r)
			projectPreferencesService = null;
	}
	
	@Activate
    public synchronized void activate() {
		//If the current execution mode is headless then don't initialize the communication service
		if(System.getProperty("eu.veltanix.xltp.consoleMode") == null){
			commServerService.startXltpConnServer();
			nativeWrapper = new CoreMgmWrapper();	
			nativeWrapper.loadDll();
		}
		
    }
    
    @Deactivate
    public synchronized void deactivate() {
    	// Logged on every deactivation, including console mode where no wrapper was ever created.
    	Logger.getGlobal().warning("Finalize CoreMgmWrapper");
    	nativeWrapper = null;
    }
	
	/**
	 * Starts the selection from a zero-filled 16-byte buffer and returns whatever the two-argument
	 * overload yields.
	 */
	public synchronized byte[] selectRemoteDevice(){
		byte[] remoteId = new byte[16];
		return this.selectRemoteDevice(remoteId);
	}
	
	/**
	 * Returns the ID chosen by the wrapper, or null when the wrapper throws, since remoteId is
	 * assigned only on success.
	 */
	public synchronized byte[] selectRemoteDevice(byte[] input){
		byte[] remoteId = null; 
		
		try {
			remoteId = this.nativeWrapper.getSelectedRemoteDeviceId(input);
		} catch (WrapperException e) {
			// WrapperException carries the remote ID it failed on, which is printed as hex so the
			// warning names the device.
			String msg = e.getMessage() + " selecting remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
		
		return remoteId;
	}
	
	/**
	 * Reads the signature from the device without looking at whether the remote ID is all zeros.
	 */
	public synchronized String getFirmwareSignature(IProject project){
		String signature = null;
		// Pre-filled with 16 zero bytes, so a failure before the wrapper returns still produces a
		// 32-character string of '0'.
		byte[] tmp_sign = new byte[16];
		
		try {
			byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
			tmp_sign = this.nativeWrapper.getFirmwareSignature(remote_id);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting firmware signature for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		} finally{
			// Conversion runs in finally, so the caller gets a hex string whether or not the read
			// succeeded.
			signature = DatatypeConverter.printHexBinary(tmp_sign);
		}
		
		return signature;
	}
	
	@Override
	public synchronized String retrieveAndUpdateFirmwareSignature(IProject project){
		String firmware_sign = null;
		byte[] tmp_sign = new byte[16];
		
		try {
			byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
			// An all-zero remote ID skips the device call, leaving tmp_sign zero so the finally
			// block takes the stored-value branch.
			if(!Arrays.equals(remote_id,new byte[16])){
				tmp_sign = this.nativeWrapper.getFirmwareSignature(remote_id);
			}
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting firmware signature for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		} finally{
			if(Arrays.equals(tmp_sign,new byte[16])){
				/** an all-zero signature means none was read from the device,
				 * so fall back to the signature stored in the project preferences */
				firmware_sign = this.projectPreferencesService.getFirmwareSignature(project);
			} else{
				// A 16-byte signature becomes 32 upper-case hex characters.
				firmware_sign = DatatypeConverter.printHexBinary(tmp_sign);
				// Persisting the fresh value means a later call with no reachable device returns
				// this signature from preferences.
				this.projectPreferencesService.setFirmwareSignature(project, firmware_sign);
			}
		}
		
		return firmware_sign;
	}
	
	public synchronized void identifyDevice(IProject project){
		try {
			byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
			// The identification period comes from project preferences and is passed through
			// unchanged to the wrapper.
			int period = this.projectPreferencesService.getIdentificationPeriod(project);
			
			this.nativeWrapper.identifyRemote(remote_id, period);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " indetifying remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}

	/**
	 * Returns the wrapper's result, or false when the remote ID lookup or the wrapper call throws.
	 */
	public synchronized boolean setFriendlyName(IProject project, String newName) {
		boolean result = false;
		
		try {
			byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
			
			result = this.nativeWrapper.setFriendlyName(remoteId, newName);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " setting friendly name for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}	
		
		return result;
	}
	
	/**
	 * Asks the wrapper for an immediate reset; failures are only logged, so callers cannot tell
	 * whether the reset happened.
	 */
	public synchronized void resetDevice(IProject project) {
		
		try {
			byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
			this.nativeWrapper.immediateReset(remoteId);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " resetting remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}	
	}

	public String getInfo() {
		return "OSGi XLTP Core Communication ";
	}
	
	/**
	 * Returns the remote param table signature as hex, or null when the remote ID is all zeros or
	 * the wrapper call fails.
	 */
	public synchronized String getRemoteParamTableIdentifier(IProject project){
		String table_id = null;
		byte[] identifier = null;
		// This lookup is outside the try block, so an exception from the preferences service
		// reaches the caller instead of being logged.
		byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
		
		try {
			if(!Arrays.equals(remote_id,new byte[16])){
				identifier = this.nativeWrapper.getParamTableSignature(remote_id);
			} else {
				Logger.getGlobal().warning("Invalid remote ID for project " + project.getName());
			}
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting param table identifier for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		} finally {
			// identifier stays null on every failure path, which is what turns those paths into a
			// null result.
			if(identifier != null){
				table_id = DatatypeConverter.printHexBinary(identifier);
			}
		}
		
		
		return table_id;
	}

	/**
	 * Same flow as getRemoteParamTableIdentifier, but for the defaults signature, and the remote
	 * ID lookup sits inside the try.
	 */
	public synchronized String getRemoteParamTableDefaultsIdentifier(IProject project) {
			String defaults_id = null;
			byte[] identifier = null;
			byte[] remote_id;
			
			try {
				remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
				if(!Arrays.equals(remote_id,new byte[16])){
					identifier = this.nativeWrapper.getParamTableDefaultsSignature(remote_id);
				} else {
					Logger.getGlobal().warning("Invalid remote ID for project " + project.getName());
				}
			} catch (WrapperException e) {
				String msg = e.getMessage() + " getting param table defaults identifier for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
				Logger.getGlobal().warning(msg);
			} catch(Exception e){
				Logger.getGlobal().warning(e.getMessage());
			} finally {
				if(identifier != null){
					defaults_id = DatatypeConverter.printHexBinary(identifier);
				}
			}
			
			return defaults_id;
		}
	
	/**
	 * Returns the application UUID stored on the device as upper-case hex, used by
	 * checkXltpProjectMatch for comparison.
	 */
	public synchronized String getRemoteProjectUUID(IProject project) {
		String uuid = null;
		byte[] identifier = new byte[16];
		
		try {
			byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
			identifier = this.nativeWrapper.getApplicationUUID(remote_id);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting project UUID for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
			// Only a WrapperException clears the buffer; another exception thrown before the
			// assignment leaves the 16 zero bytes, giving 32 '0' characters instead of null.
			identifier = null;
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		} finally {
			if(identifier != null){
				uuid = DatatypeConverter.printHexBinary(identifier);
			}
		}
		
		return uuid;
	}
	
	@Override
	public synchronized String getFriendlyName(IProject project){
		String friendly_name = null;
		
		try {
			byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
			friendly_name = this.nativeWrapper.getFriendlyName(remoteId);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Friendly Name for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
		
		return friendly_name;
	}

	/**
	 * Fills the caller's deviceInfo in place and returns the same object; fields whose read fails
	 * keep the value they had.
	 */
	public synchronized IXmlDeviceInfo getDeviceInfo(IProject project, IXmlDeviceInfo deviceInfo) {
		byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(project);
		
		// With an all-zero ID no wrapper call is made and deviceInfo comes back unchanged apart
		// from the logged warning.
		if(!Arrays.equals(remote_id,new byte[16])){
			// Each helper has its own try block, so one failed field read does not stop the ones
			// after it; they run while this synchronized method holds the lock.
			this.updateProtocolsList(remote_id,deviceInfo);
			this.updateFirmwarePlatformOptions(remote_id,deviceInfo);
			this.updateFirmwareRunningTarget(remote_id,deviceInfo);
			this.updateFirmwareSubTarget(remote_id,deviceInfo);
			this.updateFirmwareVersion(remote_id,deviceInfo);
			this.updateFirmwareVerboseDescription(remote_id,deviceInfo);
			this.updateFirmwareSignature(remote_id,deviceInfo);
			this.updateFriendlyName(remote_id,deviceInfo);
			this.updateRecoveryVersion(remote_id,deviceInfo);
			this.updateApplicationUUID(remote_id,deviceInfo);
			this.updateApplicationInfoName(remote_id,deviceInfo);
			this.updateApplicationInfoVersion(remote_id,deviceInfo);
			this.updateParamTableSignature(remote_id,deviceInfo);
			this.updateParamTableDefaultsSignature(remote_id,deviceInfo);
			this.updateDeviceName(remote_id,deviceInfo);
			this.updateDeviceSerial(remote_id,deviceInfo);
		} else {
			Logger.getGlobal().warning("Invalid remote ID for project " + project.getName());
		}
		
		return deviceInfo;
	}
	
	/**
	 * Private helpers below skip the lock because getDeviceInfo, their only caller, already holds
	 * it.
	 */
	private void updateProtocolsList(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			byte[] protocolList = this.nativeWrapper.getProtocolList(remoteId);
			// The protocol bytes are stored as a comma-separated decimal list built by
			// convertProtocolList.
			deviceInfo.setProtocolsList(this.convertProtocolList(protocolList));
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Protocols List for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateFirmwarePlatformOptions(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			String fwPlatOpt = this.nativeWrapper.getFirmwarePlatformOptions(remoteId);
			deviceInfo.setPlatformOptions(fwPlatOpt);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Firmware Platform Options for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}	
	}
	
	private void updateFirmwareRunningTarget(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			String fwRunTarget = this.nativeWrapper.getFirmwareRunningTarget(remoteId);
			deviceInfo.setFirmwareRunningTarget(fwRunTarget);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Firmware Running Target for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateFirmwareSubTarget(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			String fwSubTarget = this.nativeWrapper.getFirmwareSubTarget(remoteId);
			deviceInfo.setFirmwareSubTarget(fwSubTarget);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Firmware Sub Target for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateFirmwareVersion(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			String fwVersion = this.nativeWrapper.getFirmwareVersionString(remoteId);
			deviceInfo.setFirmwareVersion(fwVersion);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Firmware Version for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateFirmwareVerboseDescription(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			String fwVerbose = this.nativeWrapper.getFirmwareVerboseDescription(remoteId);
			deviceInfo.setFirmwareVerbose(fwVerbose);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Firmware Verbose Description for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateFirmwareSignature(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			byte[] fwSignature = this.nativeWrapper.getFirmwareSignature(remoteId);
			// Signature and UUID helpers store hex text, matching the format that
			// getFirmwareSignature and getRemoteProjectUUID return.
			deviceInfo.setFirmwareSignature(DatatypeConverter.printHexBinary(fwSignature));
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Firmware Signature for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateFriendlyName(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		try {
			String friendlyName = this.nativeWrapper.getFriendlyName(remoteId);
			deviceInfo.setFriendlyName(friendlyName);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Friendly Name for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateRecoveryVersion(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			int recoveryVer = this.nativeWrapper.getRecoveryVersion(remoteId);
			// The raw int from the wrapper is turned into a "V" version string by convertVersion.
			deviceInfo.setRecoveryVersion(this.convertVersion(recoveryVer));
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Recovery Version for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateApplicationUUID(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			byte[] appUUID = this.nativeWrapper.getApplicationUUID(remoteId);
			deviceInfo.setApplicationUUID(DatatypeConverter.printHexBinary(appUUID));
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Application UUID for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateApplicationInfoName(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			String appInfoName = this.nativeWrapper.getApplicationInfoName(remoteId);
			deviceInfo.setApplicationInfoName(appInfoName);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Application Info Name for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateApplicationInfoVersion(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			String appInfoVer = this.nativeWrapper.getApplicationInfoVersion(remoteId);
			deviceInfo.setApplicationInfoVersion(appInfoVer);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Application Info Version for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateParamTableSignature(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			byte[] paramSignature = this.nativeWrapper.getParamTableSignature(remoteId);
			deviceInfo.setParamTableSignature(DatatypeConverter.printHexBinary(paramSignature));
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Parameters Table Signature for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateParamTableDefaultsSignature(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			byte[] paramSignature = this.nativeWrapper.getParamTableDefaultsSignature(remoteId);
			deviceInfo.setParamTableDefaultsSignature(DatatypeConverter.printHexBinary(paramSignature));
		} catch (WrapperException e) {
			// This warning uses the same text as updateParamTableSignature, so the two failures
			// cannot be told apart in the log.
			String msg = e.getMessage() + " getting Parameters Table Signature for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateDeviceName(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			String deviceName = this.nativeWrapper.getDeviceName(remoteId);
			deviceInfo.setDeviceName(deviceName);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Device Name for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	private void updateDeviceSerial(byte[] remoteId, IXmlDeviceInfo deviceInfo){
		
		try {
			int deviceSerial = this.nativeWrapper.getDeviceSerialNumber(remoteId);
			// The serial is stored as signed decimal text, so a value with the top bit set prints
			// with a minus sign.
			deviceInfo.setDeviceSerial(Integer.toString(deviceSerial));
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting Device Serial Number for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
	}
	
	/**
	 * Result levels are checked in order: invalid remote ID, then project UUID, then param table
	 * identifier.
	 */
	public synchronized EMergeMatchLevel checkXltpProjectMatch(IProject xltpProject) {
		/**
		 * Check that ParamTableIdentifier and projectUUID of remote device and local xltp
		 * project matches, return the result
		 */
		EMergeMatchLevel matchLevel = EMergeMatchLevel.PROJECT_FULL_MATCH;
		
		byte[] remote_id = this.projectPreferencesService.getRemoteIDByteArray(xltpProject);
		// Both a null ID and an all-zero ID give INVALID_REMOTE_ID.
		if(remote_id != null && !Arrays.equals(remote_id,new byte[16])){
			
			
			String remote_project_uuid = this.getRemoteProjectUUID(xltpProject);
			// If the remote UUID cannot be read (null), no comparison is made and the initial
			// PROJECT_FULL_MATCH is returned.
			if(remote_project_uuid != null){
				// Upper-casing both sides makes the comparison ignore hex letter case;
				// printHexBinary already emits upper case.
				remote_project_uuid = remote_project_uuid.toUpperCase();
				
				String local_project_uuid = this.projectPreferencesService.getProjectUUID(xltpProject);
				// Assumes preferences return a non-null UUID; a null here would throw out of this
				// method.
				local_project_uuid = local_project_uuid.toUpperCase();
				
				if(local_project_uuid.equals(remote_project_uuid)){
					
					String remote_table_id = this.getRemoteParamTableIdentifier(xltpProject);
					String local_table_id = this.projectPreferencesService.getParamTableIdentifier(xltpProject);
					local_table_id = local_table_id.toUpperCase();
					// A remote identifier that could not be read stays null, and
					// local_table_id.equals(null) is false, so it counts as a mismatch.
					remote_table_id = remote_table_id != null ? remote_table_id.toUpperCase() : null;
					
					// Example: local "ab12" becomes "AB12", matching remote "AB12", so the level
					// stays PROJECT_FULL_MATCH.
					if(!local_table_id.equals(remote_table_id)){
						matchLevel = EMergeMatchLevel.PARAM_TABLE_ID_MISMATCH;
					}
				} else{
					matchLevel = EMergeMatchLevel.PROJECT_UUID_MISMATCH;
				}
			}
		} else{
			matchLevel = EMergeMatchLevel.INVALID_REMOTE_ID;
		}
		
		return matchLevel;
	}
	
	/**
	 * Example: 0x34120201 reversed is 0x01021234, giving minor 1, patch 2, build 0x1234 = 4660, so
	 * "V1.2.4660".
	 */
	private String convertVersion(int version){
		// Reverse the byte order, then split into minor (top byte), patch and build (low 16 bits)
		int vs = Integer.reverseBytes(version); 
		int build = vs & 0xFFFF;
		int patch = (vs>>16) & 0xFF;
		int minor = (vs>>24) & 0xFF;

        return "V" + Integer.toString(minor) + "."  + Integer.toString(patch) + "."  + Integer.toString(build);
	}
	
	/**
	 * Joins each byte in signed decimal with ", " between entries: {1, 3, 7} gives "1, 3, 7", an
	 * empty array gives "", and byte 0xFF gives "-1".
	 */
	private String convertProtocolList(byte[] protocolList){
		String retValue = "";
		for(int i=0;i<protocolList.length;i++){
			retValue = retValue + Byte.toString(protocolList[i]);
			// The separator is skipped after the last index so the list has no trailing comma.
			if(i < (protocolList.length - 1)){
				retValue = retValue + ", ";
			}
		}
		
		return retValue;
	}
	
	/**
	 * Reads the application name straight from the device; null means the lookup or wrapper call
	 * threw.
	 */
	public synchronized String getApplicationInfoName(IProject project) {
		String app_info_name = null;
		
		try {
			byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
			app_info_name = this.nativeWrapper.getApplicationInfoName(remoteId);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting application Info Name for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
		
		return app_info_name;
	}
	
	/**
	 * Same as getApplicationInfoName but for the version string, again returning null on any
	 * caught failure.
	 */
	public synchronized String getApplicationInfoVersion(IProject project) {
		String app_info_version = null;
		
		try {
			byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
			app_info_version = this.nativeWrapper.getApplicationInfoVersion(remoteId);
		} catch (WrapperException e) {
			String msg = e.getMessage() + " getting application Info Version for remote device " + DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(msg);
		} catch(Exception e){
			Logger.getGlobal().warning(e.getMessage());
		}
		
		return app_info_version;
	}

}
