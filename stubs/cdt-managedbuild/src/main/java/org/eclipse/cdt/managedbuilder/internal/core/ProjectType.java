/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

/**
 * A project type with its default configurations.
 */
public class ProjectType implements IProjectType {

	private final String id;
	private final String name;
	private final List<IConfiguration> configurations = new ArrayList<>();

	public ProjectType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public void addConfiguration(Configuration configuration) {
		configurations.add(configuration);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[configurations.size()]);
	}
}
