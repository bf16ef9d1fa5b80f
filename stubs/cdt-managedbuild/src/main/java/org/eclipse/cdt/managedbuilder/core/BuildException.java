/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Raised when a build setting cannot be read or written.
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
