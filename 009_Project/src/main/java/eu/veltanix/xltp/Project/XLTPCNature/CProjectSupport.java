package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.Project.CLanguageExtensions.provider.XltpCLanguage;
import eu.veltanix.xltp.Project.ICProjectSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.CLibraryPathEntry;
import org.eclipse.cdt.core.settings.model.ICBuildSetting;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;

/**
 * This class contains static methods aimed at creating and configuring Eclipse C projects inside
 * Eclipse.
 */
public class CProjectSupport implements ICProjectSupport {
    private static final String XltpLanguageName = XltpCLanguage.getDefault().getId();
    private static final String buildCommand = "make";
    private static final String buildArguments = "-f Makefile.xltp";
    private static final String cleanCommand = "rm -rf";
    private static final String artifactName = "${ProjName}";
    private static final String artifactExtension = "";
    public static final String cProjectPath = "/SWDev";
    public static final String sourcePath = "/src";
    public static final String includePath = "/inc";
    public static final String buildPath = "/bin";
    private static final String[] _projectSubdirectories = {sourcePath, includePath, buildPath};
    private static final String crossCompilerPrefix = "arm-none-eabi-";
    private static final String crossCompilerPath = "${CROSS_GCC_HOME}/bin";
    public static final List<String> projectTypesID = Arrays.asList("cdt.managedbuild.target.gnu.cross.exe",
            "cdt.managedbuild.target.gnu.cross.so",
            "cdt.managedbuild.target.gnu.cross.lib"
    );
    private static IProjectType selectedProjectType = null;
    final static String compilerToolName = "org.eclipse.cdt.core.gcc";
    final static String linkerToolName = "org.eclipse.cdt.core.linker";
    final static String asmToolName = "org.eclipse.cdt.core.assembly";

    /**
     * Creates a new CDT project, inside a given project/folder container, that compiles into a executable binary file.
     *
     * @param parentProject the container in which to create the new project
     * @throws CoreException
     * @throws BuildException
     */
    public static void createApplicationProject(IProject parentProject) throws CoreException, BuildException {
        IProjectType type = ManagedBuildManager.getProjectType(projectTypesID.get(0));
        configureCProject(parentProject, type);
    }

    /**
     * Creates a new CDT project, inside a given project/folder container, that compiles into a dynamic library.
     *
     * @param parentProject the container in which to create the new project
     * @throws CoreException
     * @throws BuildException
     */
    public static void createSharedLibProject(IProject parentProject) throws CoreException, BuildException {
        IProjectType type = ManagedBuildManager.getProjectType(projectTypesID.get(1));
        configureCProject(parentProject, type);
    }

    /**
     * Creates a new CDT project, inside a given project/folder container, that compiles into a static library.
     *
     * @param parentProject the container in which to create the new project
     * @throws CoreException
     * @throws BuildException
     */
    public static void createStaticLibProject(IProject parentProject) throws CoreException, BuildException {
        IProjectType type = ManagedBuildManager.getProjectType(projectTypesID.get(2));
        configureCProject(parentProject, type);
    }

    /**
     * Serializes the new managed project to an XML file. This allow to keep track of build configurations
     * between sessions.
     *
     * @param project
     */
    public static void saveManagedProjectBuildConfiguration(IProject project) {
        ManagedBuildManager.saveBuildInfo(project, true);
    }

    /**
     * Return the managed configurations of a given Eclipse CDT project.
     *
     * @param project IProject container of a CDT C/C++ project
     * @return a map containing pairs ConfigurationID/ICrossCompilerConfiguration objects. Can be empty.
     */
    public static Map<String, ICrossCompilerConfiguration> getCompilerConfig(IProject project) {
        Map<String, ICrossCompilerConfiguration> projectConfigs = new HashMap<String, ICrossCompilerConfiguration>();
        try {
            IManagedProject managedProject = getmanagedProject(project);
            for (IConfiguration cfgItem : managedProject.getConfigurations()) {
                String key = cfgItem.getId();
                projectConfigs.put(key, new GCCCrossCompilerConfiguration(cfgItem));
            }
        } catch (CoreException e) {
            IStatus status = new Status(IStatus.ERROR, "", e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
        return projectConfigs;
    }

    /**
     * Returns the managed build info for a given Eclipse C/C++ project, creating it if missing.
     *
     * @param project
     * @return the existing or newly created IManagedBuildInfo object of the associated Eclipse project.
     * @throws CoreException
     */
    private static IManagedBuildInfo getManagedBuildInfo(IProject project) throws CoreException {
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
        if (buildInfo == null) {
            buildInfo = ManagedBuildManager.createBuildInfo(project);
            ManagedBuildManager.setLoaddedBuildInfo(project, buildInfo);
        }
        return buildInfo;
    }

    /**
     * Returns the managed project object associated to a given C/C++ IProject. If there is no one,
     * it will create and return the newly generated one. Don't forget to store the current project settings
     * in order to save the newly created managed project settings.
     *
     * @param project either a CDT C/C++ project or a normal folder, which is a valid container for CDT C/C++ projects.
     * @return the managed project associated to a given IProject container object.
     * @throws CoreException
     */
    private static IManagedProject getmanagedProject(IProject project) throws CoreException {
        IManagedBuildInfo buildInfo = getManagedBuildInfo(project);
        IManagedProject managedProject = buildInfo.getManagedProject();
        if (managedProject == null) {
            managedProject = new ManagedProject(project, selectedProjectType);
            buildInfo.setManagedProject(managedProject);
        }
        return managedProject;
    }

    /**
     * Return a CDT project description object that can be used for representing a Eclipse CDT project.
     *
     * @param project the project container/folder for which to generate the C/C++ project description.
     * @return an ICProjectDescription object that contains the specifications of the project.
     * @throws CoreException
     */
    private static ICProjectDescription getCProjectDescription(IProject project) throws CoreException {
        ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        return mngr.createProjectDescription(project, true);
    }

    /**
     * Evaluates a new valid current working directory (CWD) for the builder of a project.
     *
     * @param source Current CWD.
     * @return the CWD with the build path inserted before its last segment
     */
    private static IPath computeNewCWD(IPath source) {
        String lastSegment = source.lastSegment();
        IPath CWD = source.removeLastSegments(1);
        final String[] newPathElements = buildPath.split("/");
        for (final String item : newPathElements) {
            CWD = CWD.append(item);
        }
        CWD = CWD.append(lastSegment);
        return CWD;
    }

    /**
     * The real method that actually does all the job.
     *
     * @param currentProject the base IProject container given as initial parameter to the Eclipse wizard
     * @param type the kind of CDT managed project that has to be created
     * @throws CoreException
     * @throws BuildException
     */
    private static void configureCProject(final IProject currentProject, IProjectType type) throws CoreException, BuildException {
        selectedProjectType = type;
        IProjectDescription prjDesc = currentProject.getDescription();
        final IProject result = CCorePlugin.getDefault().createCDTProject(prjDesc, currentProject, null);
        if (result != null) {
            IManagedProject managedProject = getmanagedProject(result);
            IConfiguration[] defaultConfigs = managedProject.getProjectType().getConfigurations();
            ICProjectDescription cProjectDesc = getCProjectDescription(result);
            for (IConfiguration defaultItem : defaultConfigs) {
                String id = ManagedBuildManager.calculateChildId(defaultItem.getId(), null);
                Configuration config = new Configuration(
                        (ManagedProject) managedProject, (org.eclipse.cdt.managedbuilder.internal.core.Configuration) defaultItem, id, false, true, false);
                setBuildConfig(config);
                CConfigurationData data = config.getConfigurationData();
                ICConfigurationDescription cfgDes = cProjectDesc.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, data);
                ICBuildSetting bSettings = cfgDes.getBuildSetting();
                IPath CWD = computeNewCWD(bSettings.getBuilderCWD());
                bSettings.setBuilderCWD(CWD);

                setBuilderConfig(config.getBuilder(), CWD.toString());
                setCrossCompilerSpecs(config);
            }
            saveCurrentProject(result, cProjectDesc);
            setProjectLanguageMapping(result);
        }
    }

    /**
     * It does the actual saving of the current managed project settings. It needs
     * to be called after all configurationon changes have been done to the current
     * IProject.
     *
     * @param project container/folder of the currently configured C/C++ project
     * @param cprjDescr a description object containing the up-to-date settings of the project
     * @throws CoreException
     */
    public static void saveCurrentProject(IProject project, ICProjectDescription cprjDescr) throws CoreException {
        ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        mngr.setProjectDescription(project, cprjDescr);
    }

    /**
     * Set the actual compilation command used to build the Eclipse C/C++ project.
     *
     * @param config
     * @throws BuildException
     */
    private static void setBuildConfig(IConfiguration config) throws BuildException {
        config.setManagedBuildOn(true);
        config.setBuildCommand(buildCommand);
        config.setBuildArguments(buildArguments);
        config.setCleanCommand(cleanCommand);
        config.setArtifactName(artifactName);
        config.setArtifactExtension(artifactExtension);
    }

    /**
     * Sets the new build path for the builder, disables automatic and managed builds
     * and makes the builder use the default build command.
     *
     * @param builder
     * @param newBuildPath
     * @throws CoreException
     */
    private static void setBuilderConfig(IBuilder builder, String newBuildPath) throws CoreException {
        builder.setBuildPath(newBuildPath);
        builder.setAutoBuildEnable(false);
        builder.setManagedBuildOn(false);
        builder.setUseDefaultBuildCmd(true);
        builder.setBuildPath(newBuildPath);
    }

    private static void setCrossCompilerSpecs(IConfiguration config) throws BuildException {
        ICrossCompilerConfiguration crossCfg = new GCCCrossCompilerConfiguration(config);
        crossCfg.setCrossCompilerPath(crossCompilerPath);
        crossCfg.setCrossCompilerPrefix(crossCompilerPrefix);
    }

    /**
     * Set C/H file extensions to be recognized as source files by Eclipse CDT.
     *
     * @throws CoreException
     */
    private void setWorkspaceLanguageMapping() throws CoreException {
        Map<String, String> langMap = new HashMap<String, String>();
        langMap.put(CCorePlugin.CONTENT_TYPE_CHEADER, XltpLanguageName);
        langMap.put(CCorePlugin.CONTENT_TYPE_CSOURCE, XltpLanguageName);
        LanguageManager.getInstance().getWorkspaceLanguageConfiguration().setWorkspaceMappings(langMap);
    }

    /**
     * <p>
     * Map file extensions to file language definitions for a given project (file types
     * are detected automatically by the CDT plugin).
     * </p>
     *
     * <p>
     * NOTE: to call this function AFTER the project configuration and before building it.
     * </p>
     *
     * @param project the base managed project IProject container of the Eclipse CDT project.
     * @throws CoreException
     */
    private static void setProjectLanguageMapping(IProject project) throws CoreException {
        Map<String, String> langMap = new HashMap<String, String>();
        langMap.put(CCorePlugin.CONTENT_TYPE_CHEADER, XltpLanguageName);
        langMap.put(CCorePlugin.CONTENT_TYPE_CSOURCE, XltpLanguageName);
        Map<String, Map<String, String>> mapping = new HashMap<String, Map<String, String>>();
        mapping.put("", langMap);
        final IContentType[] EMPTY_CONTENT_TYPES = new IContentType[0];
        LanguageManager.getInstance().getLanguageConfiguration(project).setContentTypeMappings(mapping);
        LanguageManager.getInstance().storeLanguageMappingConfiguration(project, EMPTY_CONTENT_TYPES);
    }

    /**
     * Returns the ICLanguageSetting object for a given tool/provider, contained into a project.
     *
     * @param project
     * @param toolName
     * @return null if the project has no description; the first language setting if none matches the tool.
     */
    private static ICLanguageSetting getProjectLanguageSettings(IProject project, String toolName) {
        ICLanguageSetting result = null;
        ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
        if (projectDescription != null) {
            ICConfigurationDescription activeConfiguration = projectDescription.getActiveConfiguration();
            ICFolderDescription folderDescription = activeConfiguration.getRootFolderDescription();
            ICLanguageSetting[] languageSettings = folderDescription.getLanguageSettings();
            int index = 0;
            for (int i = 0; i < languageSettings.length; i++) {
                String langId = languageSettings[i].getLanguageId();
                if (langId.contains(toolName)) {
                    index = i;
                    break;
                }
            }
            result = languageSettings[index];
        }
        return result;
    }

    /**
     * Generic function which returns the list of include settings, for the
     * provided Eclipse project and for a specific setting type. It supports include
     * directories, lib directories and preprocessor macro definitions
     *
     * @param project
     * @param settingType
     * @param toolName
     * @return the setting entries found, possibly empty
     */
    public static List<ICLanguageSettingEntry> getProjectSettings(IProject project, int settingType, final String toolName) {
        List<ICLanguageSettingEntry> result = new ArrayList<ICLanguageSettingEntry>();
        ICLanguageSetting langSettings = getProjectLanguageSettings(project, toolName);
        if (langSettings != null) {
            final List<ICLanguageSettingEntry> options = langSettings.getSettingEntriesList(settingType);
            result.addAll(options);
        }
        return result;
    }

    /**
     * Returns the list of GCC compiler include-path settings for the provided
     * Eclipse project.
     *
     * @param project
     * @return the include-path entries, possibly empty
     */
    public static List<ICLanguageSettingEntry> getProjectIncludeSettings(IProject project) {
        return getProjectSettings(project, ICLanguageSettingEntry.INCLUDE_PATH, compilerToolName);
    }

    /**
     * Returns the list of GCC compiler macro preprocessor settings for the provided
     * Eclipse project.
     *
     * @param project
     * @return the macro entries, possibly empty
     */
    public static List<ICLanguageSettingEntry> getProjectMacroSettings(final IProject project) {
        return getProjectSettings(project, ICLanguageSettingEntry.MACRO, compilerToolName);
    }

    /**
     * Scans a given Eclipse C/C++ project and adds a list of new include directory
     * search paths to the language settings of a specific tool.
     *
     * @param project current project that is being modified
     * @param newPaths vector containing absolute paths of new include directories
     * @param toolName language id of the settings to extend (e.g. "org.eclipse.cdt.core.gcc" or "org.eclipse.cdt.core.assembly")
     * @param settingValue include('ICLanguageSettingEntry.INCLUDE_PATH') or lib('ICLanguageSettingEntry.LIBRARY_PATH') settingType
     * @throws CoreException
     */
    public static void addLocalToolIncludePath(IProject project, List<String> newPaths, final String toolName, int settingValue) throws CoreException {
        ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project, true);
        for (ICConfigurationDescription configDescription : projectDescription.getConfigurations()) {
            ICFolderDescription projectRoot = configDescription.getRootFolderDescription();
            for (final ICLanguageSetting setting : projectRoot.getLanguageSettings()) {
                if (!toolName.equals(setting.getLanguageId())) {
                    continue;
                }

                List<ICLanguageSettingEntry> includes = new ArrayList<ICLanguageSettingEntry>();
                includes.addAll(setting.getSettingEntriesList(settingValue));
                for (String newPath : newPaths) {
                    if (settingValue == ICLanguageSettingEntry.LIBRARY_PATH) {
                        includes.add(new CLibraryPathEntry(newPath, ICSettingEntry.VALUE_WORKSPACE_PATH));
                    } else {
                        includes.add(new CIncludePathEntry(newPath, ICSettingEntry.VALUE_WORKSPACE_PATH));
                    }
                }
                setting.setSettingEntries(settingValue, includes);
            }
        }

        //finally save the new compiler settings on disk
        CoreModel.getDefault().setProjectDescription(project, projectDescription);
    }

    /**
     * This functions makes use of a given Eclipse C/C++ project and adds a list
     * of new include directory search paths to local project.
     *
     * @param project current project that is being modified
     * @param newPath vector containing absolute paths of new include directories
     * @throws CoreException
     */
    public static void addLocalCompilerIncludePath(IProject project, List<String> newPath) throws CoreException {
        if (newPath.size() > 0) {
            addLocalToolIncludePath(project, newPath, compilerToolName, ICLanguageSettingEntry.INCLUDE_PATH);
        }
    }

    /**
     * This functions makes use of a given Eclipse C/C++ project and adds a list
     * of new lib directory search paths to local project.
     *
     * @param project current project that is being modified
     * @param newPath vector containing absolute paths of new lib directories
     * @throws CoreException
     */
    public static void addLocalLinkerIncludePath(IProject project, List<String> newPath) throws CoreException {
        if (newPath.size() > 0) {
            addLocalToolIncludePath(project, newPath, compilerToolName, ICLanguageSettingEntry.LIBRARY_PATH);
        }
    }

    /**
     * This functions makes use of a given Eclipse C/C++ project and adds a list
     * of new assembly include directory search paths to local project.
     *
     * @param project current project that is being modified
     * @param newPath vector containing absolute paths of new include directories with headers
     * @throws CoreException
     */
    public static void addLocalAsmIncludePath(IProject project, List<String> newPath) throws CoreException {
        if (newPath.size() > 0) {
            addLocalToolIncludePath(project, newPath, asmToolName, ICLanguageSettingEntry.INCLUDE_PATH);
        }
    }

    /**
     * Check whether the selected IProject element corresponds to a
     * Eclipse CDT C/C++ project or maybe just to a folder container
     * that can contain CDT C/C++ projects.
     *
     * @param project
     * @return true if the project exists, is open and has the CDT C nature
     */
    public static boolean isCDevelopmentProject(IProject project) {
        boolean result = false;
        try {
            if (project.exists() && project.isOpen()) {
                result = project.hasNature("org.eclipse.cdt.core.cnature");
            }
        } catch (CoreException e) {
            IStatus status = new Status(IStatus.ERROR, "", e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
        return result;
    }
}
