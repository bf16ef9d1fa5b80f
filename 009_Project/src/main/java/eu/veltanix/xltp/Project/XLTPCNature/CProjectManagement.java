/*
 * Creates a CDT managed-make C project beside a parent project, located in the SWDev subfolder of
 * the parent's location and named after the parent plus the _Application suffix. The three public
 * create methods each pick one of the cross-GCC project types and pass it to addCProject, which
 * builds the location, calls createProject, adds the src, inc and bin folders and merges the
 * parent's natures into the child. createProject adds one configuration for each configuration of
 * the project type, sets each one to an external make build with its working directory under bin
 * and a cross-compiler prefix and path, then stores the description and the xltpC language
 * mapping. The outcome of the latest call is kept in the static activeProject.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICBuildSetting;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;

public class CProjectManagement {
	/**
	 * setMakeBasedConfig writes these values into every configuration; managed build is switched
	 * off there, so make runs with the Makefile named in the arguments.
	 */
	public final String buildCommand = "make";
	public final String buildArguments = "-f Makefile.xltp";
	public final String cleanCommand = "rm -rf";
	/**
	 * ${ProjName} is a CDT build macro expanded to the project name at build time; the empty
	 * extension adds nothing after the artifact name.
	 */
	public final String  artifactName = "${ProjName}";
	public final String artifactExtension = "";
	
	/**
	 * Appended as text to the parent's location URI, so a parent at file:/ws/Foo gives a child
	 * location of file:/ws/Foo/SWDev.
	 */
	public static final String cProjectPath = "/SWDev";
	public static final String sourcePath="/src";
	public static final String includePath="/inc";
	/**
	 * createProject splits this on "/" and appends the pieces to each configuration's builder
	 * working directory.
	 */
	public static final String buildPath="/bin";
	private static final String[] _projectSubdirectories = {"/src","/inc","/bin"};
	/**
	 * Used both to name the child project and to reject a parent whose name already ends with it.
	 */
	private static final String CProjectNameSuffix="_Application";
	
	/**
	 * setMakeBasedConfig passes the prefix and path to the cross-compiler configuration of each
	 * build configuration; the path keeps the variable reference as written.
	 */
	private static final String crossCompilerPrefix= "arm-none-eabi-";
	private static final String crossCompilerPath= "${CROSS_GCC_HOME}/bin";
	
	/**
	 * Shared by all instances; addCProject sets it to the new project, or to null when creation
	 * threw, and leaves it unchanged when the parent was rejected.
	 */
	static IProject activeProject=null;
	
	/**
	 * The create methods pick by index: 0 for the application, 1 for the shared library, 2 for the
	 * static library, so the order of this list matters.
	 */
	public static final List<String> projectTypesID=Arrays.asList("cdt.managedbuild.target.gnu.cross.exe",
																  "cdt.managedbuild.target.gnu.cross.so",
																  "cdt.managedbuild.target.gnu.cross.lib");
	
	public void createApplicationProject(IProject parentProject)
	{
		IProjectType type = ManagedBuildManager.getProjectType(projectTypesID.get(0));
		addCProject(parentProject,type);
	}
	
	public void createSharedLibProject(IProject parentProject)
	{
		IProjectType type = ManagedBuildManager.getProjectType(projectTypesID.get(1));
		addCProject(parentProject,type);
	}
	
	public void createStaticLibProject(IProject parentProject)
	{
		IProjectType type = ManagedBuildManager.getProjectType(projectTypesID.get(2));
		addCProject(parentProject,type);
	}
	
	/**
	 * Keeps the child's natures in order, appends each parent nature not already present and drops
	 * nulls; parent {A,B} and child {B,C} give {B,C,A}. Errors are logged, not thrown, so
	 * addCProject carries on after a failure here.
	 */
	private static void copyNaturesFromParent(IProject parent, IProject child) 
	{
		try 
    	{
    		IProjectDescription parentDes = parent.getDescription();		
    		IProjectDescription childDes = child.getDescription();
    		
    		String [] parentNatures = parentDes.getNatureIds();   		
    		List<String> childNatures = new ArrayList<String> (Arrays.asList(childDes.getNatureIds()));
    		
    		for(String item:parentNatures)
    				if(!childNatures.contains(item))
    					childNatures.add(item);
    				
    		childNatures.removeIf(Objects::isNull);
    		String[] newNatures=new String[childNatures.size()];
    		
    		newNatures = childNatures.toArray(newNatures);
    		childDes.setNatureIds(newNatures);
    		child.setDescription(childDes, new NullProgressMonitor());
    	}
		catch(CoreException e)
		{
			// The status carries an empty plugin id, unlike the statuses in addCProject.
			IStatus status = new Status(IStatus.ERROR, "", e.getMessage(), e);
	        ResourcesPlugin.getPlugin().getLog().log(status);
	        Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private static void addProjectStructure(IProject newProject) throws CoreException
	{
		// Each folder is created directly under the project root.
		for (String subDir: _projectSubdirectories) 
		{
			IFolder etcFolders = newProject.getFolder(subDir);
			createFolder(etcFolders);
		}

	}


/**
 * Creates any missing parent folders first, recursing until the parent is the project itself;
 * folders that already exist are skipped, so repeated calls do not fail.
 */
private static void createFolder(IFolder folder) throws CoreException 
{
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) 
		{
			createFolder((IFolder) parent);
		}
		if (!folder.exists()) {
			folder.create(false, true, null);
		}
}
	 private IManagedBuildInfo getProjectBuildInfo(IProject project) throws CoreException
	    {
	    	IManagedBuildInfo result=null;
	    	// Reuses existing build info; otherwise creates it and registers it as loaded, so
	    	// later getBuildInfo calls for the project find the same object.
	    	result= ManagedBuildManager.getBuildInfo(project);

	        if (result == null)
	        {
	            result = ManagedBuildManager.createBuildInfo(project);
	            ManagedBuildManager.setLoaddedBuildInfo(project, result);
	        }
	        return result;
	    }

	    private IManagedProject getManagedProject(IManagedBuildInfo buildInfo, IProject project, IProjectType type)
	    {
	    	IManagedProject result=null;
	    	// Reuses the managed project attached to the build info, or builds one from the given
	    	// type and attaches it.
	    	result = buildInfo.getManagedProject();

	        if (result == null)
	        {
	        	result = new ManagedProject(project, type);
	            buildInfo.setManagedProject(result);
	        }
	        return result;
	    }

	private void setMakeBasedConfig(IProject project, IConfiguration config,
			ICProjectDescription cProjectDesc, String newBuildPath) throws BuildException, CoreException {
		// Managed build is turned off on both the configuration and its builder, so CDT runs
		// buildCommand with buildArguments and does not generate its own makefiles.
		config.setManagedBuildOn(false);
		config.setBuildCommand(buildCommand);
		config.setBuildArguments(buildArguments);
		config.setCleanCommand(cleanCommand);
		config.setArtifactName(artifactName);
		config.setArtifactExtension(artifactExtension);

		// configure the toolchain builder for a makefile based build
		IBuilder builder = config.getToolChain().getBuilder();
		builder.isInternalBuilder();
		builder.setBuildPath(newBuildPath);
		// With auto-build off, the project is built only when a build is requested.
		builder.setAutoBuildEnable(false);
		builder.setManagedBuildOn(false);
		builder.setUseDefaultBuildCmd(true);
		// Applies the changed builder settings back to the configuration.
		config.changeBuilder(builder, builder.getId(), builder.getName());

		ICrossCompilerConfiguration crossCfg = new GCCCrossCompilerConfiguration(config);
		crossCfg.setCrossCompilerPath(crossCompilerPath);
		crossCfg.setCrossCompilerPrefix(crossCompilerPrefix);
	}
	
	/**
	 * Maps the C header and C source content types to the xltpC language for the whole workspace.
	 */
	private void setWorkspaceLanguageMapping() throws CoreException {
		/*Mapping the xltpC Language to c header and source files */
        Map<String, String> langMap_h = new HashMap<>();
        langMap_h.put("org.eclipse.cdt.core.cHeader", "eu.veltanix.xltp.xltpproject.CLanguageExtensions.xltpC");
        langMap_h.put("org.eclipse.cdt.core.cSource", "eu.veltanix.xltp.xltpproject.CLanguageExtensions.xltpC"); 
        
        LanguageManager.getInstance()
        	    .getWorkspaceLanguageConfiguration()
        	    .setWorkspaceMappings(langMap_h); 
	}

	/**
	 * Applies the same xltpC mapping to a single project, then persists that project's language
	 * configuration, passing an empty array of content types.
	 */
	void setProjectLanguageMapping(IProject project) throws CoreException {
		/*Mapping the xltpC Language to c header and source files */
        Map<String, String> langMap_h = new HashMap<>();
        langMap_h.put("org.eclipse.cdt.core.cHeader", "eu.veltanix.xltp.xltpproject.CLanguageExtensions.xltpC");
        langMap_h.put("org.eclipse.cdt.core.cSource", "eu.veltanix.xltp.xltpproject.CLanguageExtensions.xltpC"); 
        
        Map <String, Map<String, String>> mapping = new HashMap<String, Map<String, String>>();
        mapping.put("", langMap_h);
        
        IContentType[] EMPTY_CONTENT_TYPES = new IContentType[0];

        LanguageManager.getInstance()
                .getLanguageConfiguration(project)
                .setContentTypeMappings(mapping);
        
        LanguageManager.getInstance()
        	.storeLanguageMappingConfiguration(project, EMPTY_CONTENT_TYPES);
	}

	public void addCProject(IProject parentProject,  IProjectType type) 
    {
    	IProject prjHandler=null;
    	// A parent that already ends with the suffix is a created child, so nothing happens and no
    	// Foo_Application_Application is made.
    	if(!parentProject.getName().endsWith(CProjectManagement.CProjectNameSuffix))// avoid circular calls
    	{
	    	URI parentPath = parentProject.getLocationURI();
	    	URI projectPath=null;
			try {
				projectPath = new URI(parentPath.toString()+CProjectManagement.cProjectPath);
			} catch (URISyntaxException  e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
		        ResourcesPlugin.getPlugin().getLog().log(status);
		        Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
	    	String projectName = parentProject.getName() +CProjectManagement.CProjectNameSuffix;
	    	// Only a handle; the project does not exist until createProject runs.
	    	prjHandler = parentProject.getWorkspace().getRoot().getProject(projectName);
	        IProjectDescription prjDesc = parentProject.getWorkspace().newProjectDescription(projectName);
	        prjDesc.setLocationURI(projectPath);	        
	        try 
	        {
	        	// The project must exist before its folders can be created and its description
	        	// changed, so these steps run in this order.
	        	prjHandler=createProject(prjDesc,prjHandler,type);
				addProjectStructure(prjHandler);
				copyNaturesFromParent(parentProject,prjHandler);
			} 
	        catch (OperationCanceledException | CoreException | BuildException e) 
	        {
	        	IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
		        ResourcesPlugin.getPlugin().getLog().log(status);
		        Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				// Nulled so that activeProject records the failure.
				prjHandler=null;
			}
	        
	        activeProject = prjHandler;
    	}
    }

	/**
	 * Returns the project created by CDT, or null if createCDTProject returned null; in that case
	 * nothing else is set up.
	 */
	private IProject createProject(IProjectDescription prjDesc, IProject prjHandler, IProjectType type) throws CoreException, BuildException
	{
		IProject result=null;
		result=CCorePlugin.getDefault().createCDTProject(prjDesc, prjHandler, ManagedBuilderCorePlugin.MANAGED_MAKE_PROJECT_ID,null);
		CoreModel model = CoreModel.getDefault();
		ICProjectDescriptionManager mngr = model.getProjectDescriptionManager();
		if(result!=null)
		{
	    	// A fresh CDT description is filled with configurations and stored only once, after
	    	// the loop.
	    	ICProjectDescription cProjectDesc= CoreModel.getDefault().createProjectDescription(result, true);
	    	IManagedBuildInfo buildInfo = getProjectBuildInfo(result);
	    	IManagedProject manProj=getManagedProject(buildInfo,result,type);
	    	
	    	
	    	// Configurations
			for (IConfiguration conf : manProj.getProjectType().getConfigurations()) 
			{
	            // Derives a new child id from the project type's configuration id, so each cloned
	            // configuration gets its own id.
	            String id = ManagedBuildManager.calculateChildId(conf.getId(), null);
	            // Clones the type's configuration into the managed project; the casts need both
	            // objects to be the internal ManagedProject and Configuration classes.
	            org.eclipse.cdt.managedbuilder.internal.core.Configuration config = new org.eclipse.cdt.managedbuilder.internal.core.Configuration((ManagedProject) manProj, (org.eclipse.cdt.managedbuilder.internal.core.Configuration) conf, id,false,false,true);
	            CConfigurationData data = config.getConfigurationData();
				ICConfigurationDescription cfgDes = cProjectDesc.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider",data);

				ICBuildSetting bSettings = cfgDes.getBuildSetting();
				IPath CWD = bSettings.getBuilderCWD();

				// insert the build path before the last segment of the builder working directory
				String lastSegment = CWD.lastSegment();
				CWD=CWD.removeLastSegments(1);
				String[] pathElements = CProjectManagement.buildPath.split("/");
				for (String item:pathElements)
					CWD = CWD.append(item);
				CWD = CWD.append(lastSegment);
				
				bSettings.setBuilderCWD(CWD);
				// The same path goes to the builder as its build path, so the build path and the
				// working directory agree.
				setMakeBasedConfig(result, config, cProjectDesc, CWD.toString());
			}
			// Stores all configurations together; the language mapping is set after the
			// description exists.
			mngr.setProjectDescription(result, cProjectDesc);
			setProjectLanguageMapping(result);
		}
		return result;
	}
}
