package com.sun.jna.platform.win32;

/**
 * STAND-IN for JNA's Shell32Util on Linux: the Documents folder is the system property
 * <code>xltp.documents.dir</code>, else <code>${user.home}/Documents</code>.
 */
public abstract class Shell32Util {

	/**
	 * Gives the path of a known folder.
	 * @param guid the known folder identifier
	 * @return the folder's path
	 * @throws RuntimeException for a folder other than Documents
	 */
	public static String getKnownFolderPath(Guid.GUID guid) {
		if (!KnownFolders.FOLDERID_Documents.getGuid().equalsIgnoreCase(guid.getGuid())) {
			throw new RuntimeException("Element not found. (known folder " + guid.getGuid() + ")");
		}
		return System.getProperty("xltp.documents.dir", System.getProperty("user.home") + "/Documents");
	}
}
