/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IResource;

/**
 * The build information of a project: its managed project.
 */
public class ManagedBuildInfo implements IManagedBuildInfo {

	private final IResource owner;
	private IManagedProject managedProject;

	public ManagedBuildInfo(IResource owner) {
		this.owner = owner;
	}

	public IResource getOwner() {
		return owner;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	@Override
	public void setManagedProject(IManagedProject project) {
		managedProject = project;
	}
}
