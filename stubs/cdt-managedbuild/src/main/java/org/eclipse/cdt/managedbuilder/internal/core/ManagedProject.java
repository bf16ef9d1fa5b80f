/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IResource;

/**
 * The managed build settings of one project.
 */
public class ManagedProject implements IManagedProject {

	private final IResource owner;
	private final IProjectType projectType;
	private final List<IConfiguration> configurations = new ArrayList<>();

	public ManagedProject(IResource owner, IProjectType projectType) {
		this.owner = owner;
		this.projectType = projectType;
	}

	public IResource getOwner() {
		return owner;
	}

	@Override
	public String getId() {
		return owner.getName() + ((projectType != null) ? "." + projectType.getId() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getName() {
		return owner.getName();
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[configurations.size()]);
	}

	@Override
	public IProjectType getProjectType() {
		return projectType;
	}

	void addConfiguration(Configuration configuration) {
		configurations.add(configuration);
	}
}
