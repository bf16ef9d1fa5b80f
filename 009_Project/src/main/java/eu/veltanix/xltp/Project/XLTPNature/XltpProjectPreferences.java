/*
 * Stores per-project identification values in the project-scope Eclipse preference node named
 * ProjectIdentification. These are the UUID, application ID, name and version, parameter table
 * IDs, remote hardware ID and firmware signature. Eclipse keeps that node in the project's
 * .settings/ProjectIdentification.prefs file. It runs as an OSGi declarative services component,
 * and activate must run before any other call because it creates the node cache. Every getter and
 * setter goes through getXltpIdentificationSettings, which caches one node per project, while
 * setters write through setPreferenceInSettings, flushing each change at once. The UUID,
 * application ID and parameter table IDs are uppercased on both write and read.
 */
package eu.veltanix.xltp.Project.XLTPNature;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.prefs.BackingStoreException;

@Component
public class XltpProjectPreferences implements IXltpProjectPreferences {

	/**
	 * Cache of preference nodes keyed by project; activate creates it, so it is null before
	 * activation.
	 */
	private Map<IProject, IEclipsePreferences> projectIdentificationMap;

	private static final String xltpProjectIdentification = "ProjectIdentification";
	/**
	 * Path of the file Eclipse stores the node in, relative to the project root; it must match the
	 * node name above.
	 */
	private static final String xltpProjectIdentificationFileName = ".settings/ProjectIdentification.prefs";

	public static String getProjectIdentificationFileName() {
		return xltpProjectIdentificationFileName;
	}

	@Activate
	public synchronized void activate() {
		projectIdentificationMap = new HashMap<IProject, IEclipsePreferences>();
	}

	@Override
	public void addPropertyChangeListener(IProject project, IEclipsePreferences.IPreferenceChangeListener listener) {
		IEclipsePreferences prefs = getXltpIdentificationSettings(project);
		prefs.addPreferenceChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(IProject project, IEclipsePreferences.IPreferenceChangeListener listener) {
		IEclipsePreferences prefs = getXltpIdentificationSettings(project);
		prefs.removePreferenceChangeListener(listener);
	}

	private IEclipsePreferences getXltpIdentificationSettings(IProject project) {
		IEclipsePreferences result = null;
		try {
			// A cached node is reused only while nodeExists("") reports it still exists; once the
			// node has been removed, a fresh one is fetched.
			if (projectIdentificationMap.containsKey(project)) {
				result = projectIdentificationMap.get(project);
				if (result.nodeExists("") == false) {
					// Used projectScope is not valid anymore
					projectIdentificationMap.remove(project);
					result = null;
				}
			}
			if (result == null) {
				ProjectScope scope = new ProjectScope(project);
				result = scope.getNode(xltpProjectIdentification);
				// The new node is flushed before being cached; if the flush fails, the node is
				// returned but not cached, so the next call tries again.
				result.flush();
				projectIdentificationMap.put(project, result);
			}
		} catch (org.osgi.service.prefs.BackingStoreException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			Plugin bundle = ResourcesPlugin.getPlugin();
			bundle.getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	private void setPreferenceInSettings(IProject project, String settingsEntry, String newValue) {
		try {
			IEclipsePreferences prefs = getXltpIdentificationSettings(project);
			// A null value removes the entry
			if (newValue == null) {
				// For null the key is first set to empty and then removed, so the entry ends
				// absent rather than holding an empty string.
				prefs.put(settingsEntry, "");
				if (prefs.get(settingsEntry, null) != null) {
					prefs.remove(settingsEntry);
				}
			} else {
				prefs.put(settingsEntry, newValue);
			}
			prefs.flush(); // Write this node out to the persistent store.
			prefs.sync(); // Ensure this node and all of its descendants are
							// synchronized
		} catch (org.osgi.service.prefs.BackingStoreException | java.lang.IllegalStateException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			Plugin bundle = ResourcesPlugin.getPlugin();
			bundle.getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public void setProjectUUID(IProject project) {
		// Dashes are stripped and the text uppercased, so 123e4567-e89b-12d3-a456-426614174000 is
		// stored as 123E4567E89B12D3A456426614174000.
		String newUUID = UUID.randomUUID().toString();
		newUUID = newUUID.replaceAll("-", "");
		setPreferenceInSettings(project, "UUID", newUUID != null ? newUUID.toUpperCase() : newUUID);
	}

	/**
	 * Unlike the overload above, this one removes the stored entry when given a null UUID.
	 */
	public void setProjectUUID(IProject project, String newUUID) {
		setPreferenceInSettings(project, "UUID", newUUID != null ? newUUID.toUpperCase() : newUUID);
	}

	public void setParamTableIdentifier(IProject project, String identifier) {
		setPreferenceInSettings(project, "ParID", identifier != null ? identifier.toUpperCase() : identifier);
	}

	private String getPreferenceFromSettings(IProject project, String settingName, String defaultVal) {
		IEclipsePreferences prefs = getXltpIdentificationSettings(project);
		return prefs.get(settingName, defaultVal);
	}

	public String getParamTableIdentifier(IProject project) {
		String identifier = getPreferenceFromSettings(project, "ParID", null);
		return identifier != null ? identifier.toUpperCase() : null;
	}

	@Override
	public String getProjectUUID(IProject project) {
		// An unset UUID reads as an empty string, never null.
		return getPreferenceFromSettings(project, "UUID", "").toUpperCase();
	}

	private void setRemoteID(IProject project, String newValue) {
		setPreferenceInSettings(project, "HWID", newValue);
	}

	/**
	 * Stored as uppercase hex with two characters per byte, so {0x0A, 0xFF} becomes 0AFF.
	 */
	public void setRemoteID(IProject project, byte[] newValue) {
		setRemoteID(project, DatatypeConverter.printHexBinary(newValue));
	}

	public String getRemoteIDString(IProject project) {
		IEclipsePreferences prefs = getXltpIdentificationSettings(project);
		return prefs.get("HWID", null);
	}

	@Override
	public byte[] getRemoteIDByteArray(IProject project) {
		// With no stored ID the result is 16 zero bytes; a stored ID parses to half as many bytes
		// as it has hex digits.
		byte[] result = new byte[16];
		String remoteId = getRemoteIDString(project);
		if (remoteId != null) {
			result = DatatypeConverter.parseHexBinary(remoteId);
		}
		return result;
	}

	@Override
	public String computeMd5(String plaintext) {
		String hashtext = "";
		MessageDigest m;
		try {
			m = MessageDigest.getInstance("MD5");
			m.reset();
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on the platform.
			m.update(plaintext.getBytes());
			byte[] digest = m.digest();

			// The 16-byte digest becomes 32 uppercase hex characters; if MD5 is unavailable, an
			// empty string is returned.
			hashtext = DatatypeConverter.printHexBinary(digest);
		} catch (NoSuchAlgorithmException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			Plugin bundle = ResourcesPlugin.getPlugin();
			bundle.getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return hashtext;
	}

	public void setApplicationID(IProject project, String newID) {
		String idValue = newID != null ? newID.toUpperCase() : newID;
		setPreferenceInSettings(project, "AppID", idValue);
	}

	public String getApplicationID(IProject project) {
		String result = getPreferenceFromSettings(project, "AppID", null);
		return result != null ? result.toUpperCase() : result;
	}

	public void setApplicationName(IProject project, String newName) {
		setPreferenceInSettings(project, "AppName", newName);
	}

	@Override
	public String getApplicationName(IProject project) {
		return getPreferenceFromSettings(project, "AppName", project.getName());
	}

	public void setApplicationVersion(IProject project, String newVersion) {
		setPreferenceInSettings(project, "AppVer", newVersion);
	}

	@Override
	public String getApplicationVersion(IProject project) {
		return getPreferenceFromSettings(project, "AppVer", "1.0");
	}

	public void setFirmwareSignature(IProject project, String newVersion) {
		setPreferenceInSettings(project, "FWSig", newVersion);
	}

	public String getFirmwareSignature(IProject project) {
		// Default signature is all zeros
		return getPreferenceFromSettings(project, "FWSig", "00000000000000000000000000000000");
	}

	public int getIdentificationPeriod(IProject project) {
		IEclipsePreferences prefs = getXltpIdentificationSettings(project);
		// getInt returns 5000 both when the key is absent and when the stored text is not an
		// integer.
		return prefs.getInt("IdentPeriod", 5000);
	}

	@Override
	public void updatePreferences(IProject project, IXmlProjectIdentifier projectIdentity) {
		// Each setter flushes on its own, so five separate writes happen; a null value from the
		// identity removes that entry instead of storing it.
		setApplicationID(project, projectIdentity.getApplicationId());
		setProjectUUID(project, projectIdentity.getProjectUUID());
		setParamTableIdentifier(project, projectIdentity.getParamTableId());
		// We consider description equals to APPNAME
		setApplicationName(project, projectIdentity.getProjectDescription());
		setApplicationVersion(project, projectIdentity.getProjectVersion());
	}

	/**
	 * Returns the preference node name, not the file path; the .prefs path comes from
	 * getProjectIdentificationFileName.
	 */
	public String getFileName() {
		return xltpProjectIdentification;
	}

	public IProject isRemoteIdInConflict(IProject project) {
		IProject result = null;
		String referenceRemoteId = getRemoteIDString(project);
		// If remoteID of the comparison is null or 16 bytes at 0, skip the test
		if (referenceRemoteId != null
				&& referenceRemoteId.equals(DatatypeConverter.printHexBinary(new byte[16])) == false) {
			// getProjects also returns closed projects, hence the isOpen check. The result is the
			// first open project other than the given one whose stored ID matches as exact,
			// case-sensitive text.
			IProject[] openProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject current : openProjects) {
				if (current.isOpen() && current.equals(project) == false) {
					String projectRemoteId = getRemoteIDString(current);
					// A project without remote ID never conflicts
					if (referenceRemoteId.equals(projectRemoteId)) {
						result = current;
						break;
					}
				}
			}
		}
		return result;
	}

	public IProject isRemoteIdInConflict(byte[] referenceRemoteIdByteArray) {
		IProject result = null;
		// Unlike the overload above, no project is excluded, so a project already holding this ID
		// is itself returned as the conflict.
		String referenceRemoteId = DatatypeConverter.printHexBinary(referenceRemoteIdByteArray);
		// If remoteID of the comparison is 16 bytes at 0, skip the test
		if (referenceRemoteId.equals(DatatypeConverter.printHexBinary(new byte[16])) == false) {
			IProject[] openProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject current : openProjects) {
				if (current.isOpen()) {
					String projectRemoteId = getRemoteIDString(current);
					// A project without remote ID never conflicts
					if (referenceRemoteId.equals(projectRemoteId)) {
						result = current;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public String getParamTableDefaultsIdentifier(IProject project) {
		String result = getPreferenceFromSettings(project, "DefaultsID", null);
		// An absent and an empty stored value both read as null.
		return result != null && result.isEmpty() == false ? result.toUpperCase() : null;
	}

	@Override
	public void setParamTableDefaultsIdentifier(IProject project, String newValue) {
		String valueToSet = newValue != null ? newValue.toUpperCase() : null;
		setPreferenceInSettings(project, "DefaultsID", valueToSet);
	}

}
