/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * One value of a list option.
 */
public class OptionStringValue {

	private final String value;

	public OptionStringValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
