package com.sun.jna.platform.win32;

import java.util.Map;

/**
 * STAND-IN for JNA's Advapi32Util on Linux, where there is no registry: a value is read from the system property
 * <code>xltp.registry.&lt;root key&gt;/&lt;key path with / for \&gt;/&lt;value name&gt;</code>, e.g.
 * <code>-Dxltp.registry.HKEY_LOCAL_MACHINE/SOFTWARE/PhaseMotionControl/XLTPConnSrv/SharedDLLs=/opt/xltp/lib</code>.
 * Names match regardless of case, as in the registry. A value that is not set fails as on Windows.
 */
public abstract class Advapi32Util {

	private static final String PREFIX = "xltp.registry.";

	/**
	 * Reads a string value of the registry.
	 * @param root the root key
	 * @param key the key path under the root, parts separated by backslashes
	 * @param value the value name
	 * @return the value
	 * @throws Win32Exception if the value does not exist
	 */
	public static String registryGetStringValue(WinReg.HKEY root, String key, String value) {
		String name = PREFIX + root.getName() + "/" + key.replace('\\', '/') + "/" + value;
		String result = System.getProperty(name);
		if (result == null) {
			for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
				if (name.equalsIgnoreCase(entry.getKey().toString())) {
					result = entry.getValue().toString();
				}
			}
		}
		if (result == null) {
			throw new Win32Exception("The system cannot find the file specified. (" + name + " is not set)");
		}
		return result;
	}
}
