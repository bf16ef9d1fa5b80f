/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed build information of a project.
 */
public interface IManagedBuildInfo {

	IManagedProject getManagedProject();

	void setManagedProject(IManagedProject project);
}
