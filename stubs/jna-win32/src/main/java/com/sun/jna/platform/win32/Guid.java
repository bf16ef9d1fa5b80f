package com.sun.jna.platform.win32;

/**
 * STAND-IN for JNA's Guid on Linux: a GUID kept as its string form.
 */
public interface Guid {

	/**
	 * A globally unique identifier.
	 */
	class GUID {

		private final String guid;

		public GUID(String guid) {
			this.guid = guid;
		}

		String getGuid() {
			return guid;
		}
	}
}
