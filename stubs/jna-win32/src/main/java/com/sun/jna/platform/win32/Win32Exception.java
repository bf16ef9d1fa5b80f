package com.sun.jna.platform.win32;

/**
 * STAND-IN for JNA's Win32Exception on Linux: the unchecked error that {@link Advapi32Util} throws when a registry
 * value cannot be read.
 */
public class Win32Exception extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message, unlike JNA, whose constructor takes an error code.
	 */
	public Win32Exception(String message) {
		super(message);
	}
}
