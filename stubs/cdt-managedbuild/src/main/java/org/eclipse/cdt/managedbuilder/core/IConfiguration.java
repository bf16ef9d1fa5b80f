/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;

/**
 * A build configuration (e.g. Debug, Release) of a managed project or project type.
 */
public interface IConfiguration extends IBuildObject {

	IToolChain getToolChain();

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;

	void setManagedBuildOn(boolean on) throws BuildException;

	void setBuildCommand(String command);

	void setBuildArguments(String arguments);

	void setCleanCommand(String command);

	void setArtifactName(String name);

	void setArtifactExtension(String extension);

	/**
	 * Replaces the builder of the tool chain by one made from the given builder.
	 */
	void changeBuilder(IBuilder newBuilder, String id, String name);

	IBuilder getBuilder();

	/**
	 * @return the data of this configuration for the CDT settings model
	 */
	CConfigurationData getConfigurationData();
}
