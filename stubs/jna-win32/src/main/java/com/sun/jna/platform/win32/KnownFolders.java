package com.sun.jna.platform.win32;

/**
 * STAND-IN for JNA's KnownFolders on Linux: the known folder identifiers the XLTP code uses.
 */
public interface KnownFolders {

	Guid.GUID FOLDERID_Documents = new Guid.GUID("{FDD39AD0-238F-46AF-ADB4-6C85480369C7}");
}
