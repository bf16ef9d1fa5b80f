package com.sun.jna.platform.win32;

/**
 * STAND-IN for JNA's WinReg on Linux: the root keys of the registry, named so that {@link Advapi32Util} can find
 * their values in the system properties.
 */
public interface WinReg {

	/**
	 * A registry root key.
	 */
	class HKEY {

		private final String name;

		/**
		 * Takes a name, unlike JNA, where a key wraps a numeric handle.
		 */
		public HKEY(String name) {
			this.name = name;
		}

		String getName() {
			return name;
		}
	}

	HKEY HKEY_LOCAL_MACHINE = new HKEY("HKEY_LOCAL_MACHINE");
}
