/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * The external make builder of a tool chain and its settings.
 */
public class Builder extends HoldsOptions implements IBuilder {

	private String buildPath;
	private String command;
	private String arguments;
	private boolean autoBuildEnable;
	private boolean managedBuildOn;
	private boolean useDefaultBuildCmd;

	public Builder(String id, String name) {
		super(id, name);
	}

	/**
	 * Builder derived from another one, with its settings.
	 */
	public Builder(Builder base, String id, String name) {
		super(base, id, name);
		buildPath = base.buildPath;
		command = base.command;
		arguments = base.arguments;
		autoBuildEnable = base.autoBuildEnable;
		managedBuildOn = base.managedBuildOn;
		useDefaultBuildCmd = base.useDefaultBuildCmd;
	}

	@Override
	public void setBuildPath(String path) {
		buildPath = path;
	}

	public String getBuildPath() {
		return buildPath;
	}

	@Override
	public boolean isInternalBuilder() {
		// In this stub every builder reports false, including one made from CDT's internal
		// builder, unlike CDT, where the internal builder answers true.
		return false;
	}

	@Override
	public void setAutoBuildEnable(boolean enabled) throws CoreException {
		autoBuildEnable = enabled;
	}

	public boolean isAutoBuildEnable() {
		return autoBuildEnable;
	}

	@Override
	public void setManagedBuildOn(boolean on) throws CoreException {
		managedBuildOn = on;
	}

	void setManagedBuild(boolean on) {
		managedBuildOn = on;
	}

	public boolean isManagedBuildOn() {
		return managedBuildOn;
	}

	@Override
	public void setUseDefaultBuildCmd(boolean on) throws CoreException {
		useDefaultBuildCmd = on;
	}

	public boolean isDefaultBuildCmd() {
		return useDefaultBuildCmd;
	}

	void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public String getArguments() {
		return arguments;
	}
}
