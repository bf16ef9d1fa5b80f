/*
 * Declares per-project preference storage, with string constants naming the preference keys.
 * Getter and setter pairs read and write the UUID, application ID, name and version, the parameter
 * table and defaults identifiers, the remote ID, and the firmware signature. The identification
 * period has only a getter. The interface also offers an MD5 helper, a bulk update from a project
 * identifier, listener registration, and conflict checks on the remote ID.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public interface IXltpProjectPreferences {

	public static final String projectUUID_Key = "UUID"; //$NON-NLS-1$

	public static final String applicationID_Key = "AppID"; //$NON-NLS-1$

	public static final String paramTableIdentifier_Key = "ParID"; //$NON-NLS-1$

	public static final String paramDefaultsIdentifier_Key = "DefaultsID"; //$NON-NLS-1$

	public static final String remoteId_Key = "HWID"; //$NON-NLS-1$

	public static final String identificationPeriod_Key = "IdentPeriod"; //$NON-NLS-1$

	public static final String applicationName_Key = "AppName"; //$NON-NLS-1$

	public static final String applicationVersion_Key = "AppVer"; //$NON-NLS-1$

	public static final String firmwareSignature_Key = "FWSig"; //$NON-NLS-1$

	public static final String invalidSignature = "00000000000000000000000000000000"; //$NON-NLS-1$

	public static final String EVENT_KEY_PROJECT = "eventContentProject"; //$NON-NLS-1$

	public void setParamTableIdentifier(IProject in_project, String in_identifier);

	public String getParamTableIdentifier(IProject in_project);

	public String computeMd5(String in_stringToHash);

	/**
	 * The remote ID can be read either as a string or as a byte array, but it is written only as
	 * bytes through setRemoteID.
	 */
	public String getRemoteIDString(IProject in_project);

	public byte[] getRemoteIDByteArray(IProject in_project);

	/**
	 * Two overloads: one takes only the project, and the other also takes a UUID string.
	 */
	public void setProjectUUID(IProject in_project);

	public void setProjectUUID(IProject in_project, String uuid);

	public String getProjectUUID(IProject project);

	public void setApplicationID(IProject in_project, String in_applicationId);

	public String getApplicationID(IProject in_project);

	/**
	 * The identification period is the only value here that is read as an int.
	 */
	public int getIdentificationPeriod(IProject in_project);

	public void updatePreferences(IProject in_project, IXmlProjectIdentifier projectIdentifiers);

	public String getApplicationName(IProject in_project);

	public void setApplicationName(IProject in_project, String in_applicationName);

	public void setApplicationVersion(IProject in_project, String in_applicationVersion);

	public String getApplicationVersion(IProject in_project);

	/**
	 * Unlike the other getters, this one takes no project argument.
	 */
	public String getFileName();

	public void addPropertyChangeListener(IProject in_project, IEclipsePreferences.IPreferenceChangeListener in_listener);

	public void removePropertyChangeListener(IProject in_project, IEclipsePreferences.IPreferenceChangeListener in_listener);

	/**
	 * Returns a project rather than a flag. One overload takes a project, and the other takes a
	 * raw remote ID byte array.
	 */
	public IProject isRemoteIdInConflict(IProject in_project);

	public IProject isRemoteIdInConflict(byte[] extractedRemoteId);

	public void setFirmwareSignature(IProject in_project, String in_signature);

	public String getFirmwareSignature(IProject in_project);

	public void setRemoteID(IProject in_project, byte[] extractedRemoteId);

	public String getParamTableDefaultsIdentifier(IProject in_project);

	public void setParamTableDefaultsIdentifier(IProject in_project, String in_paramTableDefaultsIdentifier);

}
