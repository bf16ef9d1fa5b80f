/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Entry point of the managed build model: the GNU cross project types and the build information of the
 * projects. The build information lives in memory for the session; the CDT settings model keeps the
 * configuration data (see {@link IConfiguration#getConfigurationData()}).
 */
public class ManagedBuildManager {

	/**
	 * Id of the configuration data provider the configurations of managed projects name.
	 */
	public static final String CFG_DATA_PROVIDER_ID = "org.eclipse.cdt.managedbuilder.core.configurationDataProvider"; //$NON-NLS-1$

	private static final String CROSS_PREFIX_OPTION = "cdt.managedbuild.option.gnu.cross.prefix"; //$NON-NLS-1$
	private static final String CROSS_PATH_OPTION = "cdt.managedbuild.option.gnu.cross.path"; //$NON-NLS-1$

	private static final String[] C_COMPILER_OPTIONS = { "dialect.std", "dialect.flags", "include.paths", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"include.files", "preprocessor.def.symbols", "preprocessor.undef.symbol", "preprocessor.nostdinc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"preprocessor.preprocess", "optimization.level", "optimization.flags", "debugging.level", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"debugging.other", "debugging.prof", "debugging.gprof", "debugging.codecov", "warnings.syntax", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"warnings.pedantic", "warnings.pedantic.error", "warnings.nowarn", "warnings.allwarn", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"warnings.extrawarn", "warnings.toerrors", "warnings.wconversion", "misc.other", "misc.verbose", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"misc.ansi", "misc.pic" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] C_LINKER_OPTIONS = { "nostart", "nodeflibs", "nostdlibs", "strip", "libs", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"paths", "flags", "other", "userobjs", "shared", "soname", "implname", "defname", "noshared", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"debugging.prof", "debugging.gprof", "debugging.codecov" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] ASSEMBLER_OPTIONS = { "flags", "include.paths", "warnings.nowarn", "version" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static Map<String, IProjectType> projectTypes;
	private static final Map<IProject, IManagedBuildInfo> buildInfos = new ConcurrentHashMap<>();
	private static final Random random = new Random();

	private ManagedBuildManager() {
	}

	/**
	 * @return the project type with this id (GNU cross executable, shared or static library), null if unknown
	 */
	public static synchronized IProjectType getProjectType(String id) {
		if (projectTypes == null) {
			projectTypes = new HashMap<>();
			addCrossProjectType("exe", "Cross GCC Executable"); //$NON-NLS-1$ //$NON-NLS-2$
			addCrossProjectType("so", "Cross GCC Shared Library"); //$NON-NLS-1$ //$NON-NLS-2$
			addCrossProjectType("lib", "Cross GCC Static Library"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return projectTypes.get(id);
	}

	/**
	 * @return the build information set for the project of this resource, null if none
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		return buildInfos.get(resource.getProject());
	}

	/**
	 * @return new, empty build information for the project of this resource
	 */
	public static IManagedBuildInfo createBuildInfo(IResource resource) {
		return new ManagedBuildInfo(resource);
	}

	/**
	 * Sets (or with null removes) the build information of a project.
	 */
	public static void setLoaddedBuildInfo(IProject project, IManagedBuildInfo info) throws CoreException {
		if (info == null) {
			buildInfos.remove(project);
		} else {
			buildInfos.put(project, info);
		}
	}

	/**
	 * Saves the build settings the CDT parser and indexer use: the include paths and defined symbols of the
	 * compiler and assembler options become the language settings of the project's configurations. The
	 * build information itself is kept in memory.
	 *
	 * @return true if the settings were saved
	 */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		IManagedBuildInfo info = buildInfos.get(project);
		if (info == null || info.getManagedProject() == null) {
			return false;
		}
		try {
			ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, true);
			if (description == null) {
				return false;
			}
			for (IConfiguration configuration : info.getManagedProject().getConfigurations()) {
				ICConfigurationDescription cfgDescription = description.getConfigurationById(configuration.getId());
				if (cfgDescription != null) {
					((Configuration) configuration).applyLanguageSettings(cfgDescription);
				}
			}
			CoreModel.getDefault().setProjectDescription(project, description);
			return true;
		} catch (CoreException e) {
			CCorePlugin.log(e);
			return false;
		}
	}

	/**
	 * @return an id for an element derived from the element with id superId
	 */
	public static String calculateChildId(String superId, String suffix) {
		String childSuffix = (suffix != null) ? suffix : Integer.toString(random.nextInt(Integer.MAX_VALUE));
		return superId + "." + childSuffix; //$NON-NLS-1$
	}

	private static void addCrossProjectType(String kind, String name) {
		ProjectType type = new ProjectType("cdt.managedbuild.target.gnu.cross." + kind, name); //$NON-NLS-1$
		for (String cfgName : new String[] { "Debug", "Release" }) { //$NON-NLS-1$ //$NON-NLS-2$
			String suffix = kind + "." + cfgName.toLowerCase(); //$NON-NLS-1$
			Builder builder = new Builder("cdt.managedbuild.builder.gnu.cross", "Gnu Make Builder"); //$NON-NLS-1$ //$NON-NLS-2$
			ToolChain toolChain = new ToolChain("cdt.managedbuild.toolchain.gnu.cross." + suffix, "Cross GCC", builder, //$NON-NLS-1$ //$NON-NLS-2$
					CROSS_PREFIX_OPTION, CROSS_PATH_OPTION);
			toolChain.addTool(new Tool("cdt.managedbuild.tool.gnu.cross.c.compiler", "Cross GCC Compiler", //$NON-NLS-1$ //$NON-NLS-2$
					prefixed("gnu.c.compiler.option.", C_COMPILER_OPTIONS))); //$NON-NLS-1$
			toolChain.addTool(new Tool("cdt.managedbuild.tool.gnu.cross.cpp.compiler", "Cross G++ Compiler")); //$NON-NLS-1$ //$NON-NLS-2$
			toolChain.addTool(new Tool("cdt.managedbuild.tool.gnu.cross.c.linker", "Cross GCC Linker", //$NON-NLS-1$ //$NON-NLS-2$
					prefixed("gnu.c.link.option.", C_LINKER_OPTIONS))); //$NON-NLS-1$
			toolChain.addTool(new Tool("cdt.managedbuild.tool.gnu.cross.cpp.linker", "Cross G++ Linker")); //$NON-NLS-1$ //$NON-NLS-2$
			toolChain.addTool(new Tool("cdt.managedbuild.tool.gnu.cross.archiver", "Cross GCC Archiver", //$NON-NLS-1$ //$NON-NLS-2$
					"gnu.both.lib.option.flags")); //$NON-NLS-1$
			toolChain.addTool(new Tool("cdt.managedbuild.tool.gnu.cross.assembler", "Cross GCC Assembler", //$NON-NLS-1$ //$NON-NLS-2$
					prefixed("gnu.both.asm.option.", ASSEMBLER_OPTIONS))); //$NON-NLS-1$
			type.addConfiguration(new Configuration("cdt.managedbuild.config.gnu.cross." + suffix, cfgName, toolChain)); //$NON-NLS-1$
		}
		projectTypes.put(type.getId(), type);
	}

	private static String[] prefixed(String prefix, String[] names) {
		String[] result = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = prefix + names[i];
		}
		return result;
	}
}
