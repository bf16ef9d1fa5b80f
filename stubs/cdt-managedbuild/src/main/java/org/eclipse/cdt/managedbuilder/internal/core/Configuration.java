/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.CMacroEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CFolderData;
import org.eclipse.cdt.core.settings.model.extension.CLanguageData;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultBuildData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.Path;

/**
 * A configuration of a project type, or a project configuration made from one. A project configuration
 * has its own copy of the tool chain and joins the configurations of its managed project.
 */
public class Configuration implements IConfiguration {

	private static final String C_LANGUAGE_ID = "org.eclipse.cdt.core.gcc"; //$NON-NLS-1$
	private static final String ASM_LANGUAGE_ID = "org.eclipse.cdt.core.assembly"; //$NON-NLS-1$
	private static final String C_COMPILER_ID = "cdt.managedbuild.tool.gnu.cross.c.compiler"; //$NON-NLS-1$
	private static final String ASSEMBLER_ID = "cdt.managedbuild.tool.gnu.cross.assembler"; //$NON-NLS-1$

	private final String id;
	private final String name;
	private final ManagedProject managedProject;
	private final ToolChain toolChain;
	private String cleanCommand;
	private String artifactName;
	private String artifactExtension;

	/**
	 * Configuration of a project type.
	 */
	public Configuration(String id, String name, ToolChain toolChain) {
		this.id = id;
		this.name = name;
		this.managedProject = null;
		this.toolChain = toolChain;
	}

	/**
	 * Project configuration made from the configuration cloneConfig; it is added to the managed project.
	 */
	public Configuration(ManagedProject managedProject, Configuration cloneConfig, String id, boolean cloneChildren,
			boolean temporary, boolean isPreferenceConfig) {
		this.id = id;
		this.name = cloneConfig.name;
		this.managedProject = managedProject;
		this.toolChain = new ToolChain(cloneConfig.toolChain);
		this.cleanCommand = cloneConfig.cleanCommand;
		this.artifactName = cloneConfig.artifactName;
		this.artifactExtension = cloneConfig.artifactExtension;
		managedProject.addConfiguration(this);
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
	public IToolChain getToolChain() {
		return toolChain;
	}

	/**
	 * In this stub only the value of the given option object changes, and nothing marks the
	 * configuration as changed or due for a rebuild, unlike CDT, where a changed option value sets
	 * the configuration's rebuild state.
	 */
	private IOption setOptionValue(IHoldsOptions holder, IOption option, Object value) throws BuildException {
		if (!toolChain.contains(holder) || !(holder instanceof HoldsOptions) || !((HoldsOptions) holder).holdsOption(option)) {
			throw new BuildException("Option " + ((option != null) ? option.getName() : null) //$NON-NLS-1$
					+ " does not belong to configuration " + name); //$NON-NLS-1$
		}
		((Option) option).setValue(value);
		return option;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		return setOptionValue(holder, option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return setOptionValue(holder, option, Boolean.valueOf(value));
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return setOptionValue(holder, option, value.clone());
	}

	@Override
	public void setManagedBuildOn(boolean on) throws BuildException {
		((Builder) toolChain.getBuilder()).setManagedBuild(on);
	}

	@Override
	public void setBuildCommand(String command) {
		((Builder) toolChain.getBuilder()).setCommand(command);
	}

	@Override
	public void setBuildArguments(String arguments) {
		((Builder) toolChain.getBuilder()).setArguments(arguments);
	}

	@Override
	public void setCleanCommand(String command) {
		cleanCommand = command;
	}

	public String getCleanCommand() {
		return cleanCommand;
	}

	@Override
	public void setArtifactName(String name) {
		artifactName = name;
	}

	public String getArtifactName() {
		return artifactName;
	}

	@Override
	public void setArtifactExtension(String extension) {
		artifactExtension = extension;
	}

	public String getArtifactExtension() {
		return artifactExtension;
	}

	@Override
	public void changeBuilder(IBuilder newBuilder, String builderId, String builderName) {
		toolChain.setBuilder(new Builder((Builder) newBuilder, builderId, builderName));
	}

	@Override
	public IBuilder getBuilder() {
		return toolChain.getBuilder();
	}

	/**
	 * Sets the include paths and defined symbols of the compiler and assembler options as the language
	 * settings of the configuration's root folder.
	 */
	public void applyLanguageSettings(ICConfigurationDescription description) {
		for (ICLanguageSetting setting : description.getRootFolderDescription().getLanguageSettings()) {
			if (C_LANGUAGE_ID.equals(setting.getLanguageId())) {
				setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH,
						includePathEntries(optionValues(C_COMPILER_ID, "gnu.c.compiler.option.include.paths"))); //$NON-NLS-1$
				setting.setSettingEntries(ICSettingEntry.MACRO,
						macroEntries(optionValues(C_COMPILER_ID, "gnu.c.compiler.option.preprocessor.def.symbols"))); //$NON-NLS-1$
			} else if (ASM_LANGUAGE_ID.equals(setting.getLanguageId())) {
				setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH,
						includePathEntries(optionValues(ASSEMBLER_ID, "gnu.both.asm.option.include.paths"))); //$NON-NLS-1$
			}
		}
	}

	private String[] optionValues(String toolId, String optionId) {
		for (ITool tool : toolChain.getToolsBySuperClassId(toolId)) {
			IOption option = tool.getOptionBySuperClassId(optionId);
			if (option != null && ((Option) option).getValue() instanceof String[]) {
				return (String[]) ((Option) option).getValue();
			}
		}
		return new String[0];
	}

	private static String unquote(String value) {
		String result = value.trim();
		if (result.length() > 1 && result.startsWith("\"") && result.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			result = result.substring(1, result.length() - 1);
		}
		return result;
	}

	private static List<ICLanguageSettingEntry> includePathEntries(String[] values) {
		List<ICLanguageSettingEntry> result = new ArrayList<>();
		for (String value : values) {
			result.add(new CIncludePathEntry(unquote(value), 0));
		}
		return result;
	}

	/**
	 * Symbols as the compiler takes them: NAME, NAME=VALUE or NAME(ARGS)=VALUE (NAME alone is 1).
	 */
	private static List<ICLanguageSettingEntry> macroEntries(String[] values) {
		List<ICLanguageSettingEntry> result = new ArrayList<>();
		for (String value : values) {
			String symbol = unquote(value);
			int assign = symbol.indexOf('=');
			String name = (assign < 0) ? symbol : symbol.substring(0, assign);
			String definition = (assign < 0) ? "1" : symbol.substring(assign + 1); //$NON-NLS-1$
			result.add(new CMacroEntry(name.trim(), definition, 0));
		}
		return result;
	}

	/**
	 * The data of this configuration for the CDT settings model: the root folder with the C and assembly
	 * language settings, and the build folder <code>${workspace_loc:/project}/configuration name</code>.
	 */
	@Override
	public CConfigurationData getConfigurationData() {
		CDataFactory factory = CDataFactory.getDefault();
		CConfigurationData data = factory.createConfigurationdata(id, name, null, false);
		CFolderData rootFolder = factory.createFolderData(data, null, CDataUtil.genId(id), false, Path.EMPTY);
		factory.link(data, rootFolder);
		int cKinds = ICSettingEntry.INCLUDE_PATH | ICSettingEntry.MACRO | ICSettingEntry.INCLUDE_FILE
				| ICSettingEntry.MACRO_FILE | ICSettingEntry.LIBRARY_PATH | ICSettingEntry.LIBRARY_FILE;
		CLanguageData cLanguage = factory.createLanguageData(data, rootFolder, CDataUtil.genId(id), "GCC C Compiler", //$NON-NLS-1$
				C_LANGUAGE_ID, cKinds, new String[] { CCorePlugin.CONTENT_TYPE_CSOURCE, CCorePlugin.CONTENT_TYPE_CHEADER }, true);
		factory.link(rootFolder, cLanguage);
		CLanguageData asmLanguage = factory.createLanguageData(data, rootFolder, CDataUtil.genId(id), "GCC Assembler", //$NON-NLS-1$
				ASM_LANGUAGE_ID, ICSettingEntry.INCLUDE_PATH | ICSettingEntry.MACRO,
				new String[] { CCorePlugin.CONTENT_TYPE_ASMSOURCE }, true);
		factory.link(rootFolder, asmLanguage);
		CDefaultBuildData buildData = (CDefaultBuildData) factory.createBuildData(data, null, CDataUtil.genId(id), name, false);
		String projectName = (managedProject != null) ? managedProject.getOwner().getProject().getName() : ""; //$NON-NLS-1$
		buildData.setBuilderCWD(new Path("${workspace_loc:/" + projectName + "}/" + name)); //$NON-NLS-1$ //$NON-NLS-2$
		factory.link(data, buildData);
		factory.link(data, factory.createTargetPlatformData(data, null, CDataUtil.genId(id), name, false));
		return data;
	}
}
