/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of the build model with an identifier and a name.
 */
public interface IBuildObject {

	String getId();

	String getName();
}
