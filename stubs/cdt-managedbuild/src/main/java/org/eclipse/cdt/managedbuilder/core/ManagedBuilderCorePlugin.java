/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Identifiers of the managed build bundle.
 */
public class ManagedBuilderCorePlugin {

	private static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$

	/**
	 * Build system id of managed make projects.
	 */
	public static final String MANAGED_MAKE_PROJECT_ID = PLUGIN_ID + ".managedMake"; //$NON-NLS-1$

	private ManagedBuilderCorePlugin() {
	}
}
