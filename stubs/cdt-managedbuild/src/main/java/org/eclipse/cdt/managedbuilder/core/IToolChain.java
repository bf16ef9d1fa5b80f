/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The tool chain of a configuration: its tools and its builder.
 */
public interface IToolChain extends IHoldsOptions {

	/**
	 * @return the tools derived from the tool definition with this id (empty if none)
	 */
	ITool[] getToolsBySuperClassId(String id);

	IBuilder getBuilder();
}
