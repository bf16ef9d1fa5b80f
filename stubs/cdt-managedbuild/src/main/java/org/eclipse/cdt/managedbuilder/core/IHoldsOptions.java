/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build element that holds options (tool chain, tool, builder).
 */
public interface IHoldsOptions extends IBuildObject {

	/**
	 * @return the option with this id, or the option derived from the option with this id; null if none
	 */
	IOption getOptionById(String id);

	/**
	 * @return the option derived from the option definition with this id; null if none
	 */
	IOption getOptionBySuperClassId(String id);
}
