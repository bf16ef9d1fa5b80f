/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;

/**
 * The builder (make) of a tool chain.
 */
public interface IBuilder extends IHoldsOptions {

	void setBuildPath(String path);

	boolean isInternalBuilder();

	void setAutoBuildEnable(boolean enabled) throws CoreException;

	void setManagedBuildOn(boolean on) throws CoreException;

	void setUseDefaultBuildCmd(boolean on) throws CoreException;
}
