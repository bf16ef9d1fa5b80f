/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed build settings of one project: its type and its configurations.
 */
public interface IManagedProject extends IBuildObject {

	IConfiguration[] getConfigurations();

	IProjectType getProjectType();
}
