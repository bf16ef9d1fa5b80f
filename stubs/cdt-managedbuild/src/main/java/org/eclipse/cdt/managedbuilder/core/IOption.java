/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option of a tool chain or tool.
 */
public interface IOption extends IBuildObject {

	/**
	 * @return the values of a list option
	 * @throws BuildException if the option does not hold a list
	 */
	OptionStringValue[] getBasicStringListValueElements() throws BuildException;
}
