/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A kind of managed project (executable, shared or static library) with its default configurations.
 */
public interface IProjectType extends IBuildObject {

	IConfiguration[] getConfigurations();
}
