/*
 * Registered as an OSGi component, this returns the Windows Documents folder path by asking JNA's
 * Shell32 helper for the Documents known folder.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;

import eu.veltanix.xltp.DeviceCommunication.IShell32Service;

import org.osgi.service.component.annotations.Component;

@Component
public class Shell32Service implements IShell32Service
{
	public String getDocumentsFolderPath() {
		return Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_Documents);
	}
}
