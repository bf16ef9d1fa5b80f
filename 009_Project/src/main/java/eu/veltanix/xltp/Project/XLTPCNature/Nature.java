/*
 * Sets up a C development project as an Eclipse project nature. configure creates the Development
 * folder tree, passes the project to CProjectSupport, then merges include, library and assembler
 * paths and preprocessor symbols into every compiler configuration; deconfigure removes the same
 * entries. One InsertMode, chosen from a delete flag, drives both the path edits and the symbol
 * edits, so adding and removing walk the same lists. The symbols come from an IXltpXMLManager
 * service that the constructor looks up. Failures are written to the workspace log and the global
 * logger and are not thrown.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.Project.provider.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class Nature implements IProjectNature{

	/**
	 * The same id is passed to the XML service to select this nature's preprocessor symbols.
	 */
	public static String getNatureId() {
		return "eu.veltanix.xltp.Project.provider.XltpCNature";   //$NON-NLS-1$
	}

	/**
	 * The workspace sets this through setProject, and configure and deconfigure read it through
	 * getProject.
	 */
	private IProject currentProject;
	
	public IProject getProject() {
		return currentProject;
	}

	public void setProject(IProject project) {
		this.currentProject = project;
	}

	/**
	 * The steps run in order: folders first, then the CDT project setup, then merging of paths and
	 * symbols. A CoreException or BuildException in any step skips the steps after it and is
	 * logged.
	 */
	public void configure() {
		try {
			IProject currentProject = this.getProject();
			createDefaultFoldersInProject(currentProject);
			CProjectSupport.createApplicationProject(currentProject);
			handleApplicationProjectFiles(currentProject, false);
		} catch (CoreException | BuildException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Runs the same handling as configure but in Remove mode; the created folders are left in
	 * place.
	 */
	public void deconfigure() {
		IProject currentProject = this.getProject();
		handleApplicationProjectFiles(currentProject, true);
	}

	/**
	 * Builds a new list on each call, in src, include, lib, asm order; each entry is relative to
	 * the project root and ends with a slash.
	 */
	public List<String> getDevPrjFoldersList() {
		List<String> result = new ArrayList<>();
		result.add(devPrjSrcTarget);
		result.add(devPrjIncTarget);
		result.add(devPrjLibTarget);
		result.add(devPrjAsmTarget);
		return result;
	}

	public void addIncludePath(List<String> newIncludePath) {
		
	}

	public void addLibPath(List<String> newLibPath) {
		
	}

	public void addLib(List<String> newLib) {
		
	}

	/**
	 * Puts the folder into at most one of three lists, chosen by its leading prefix. A folder
	 * matching none of the prefixes leaves all three lists empty, and the empty lists are still
	 * passed to CProjectSupport.
	 */
	private void manageCompilerPathsThroughProject(IProject project, String targetProjectFolder,
			Map<String, ICrossCompilerConfiguration> compilerCfg, ICrossCompilerConfiguration.InsertMode mode) {
		String target = targetProjectFolder;
		List<String> compilerPaths = new ArrayList<>();
		List<String> libPaths = new ArrayList<>();
		List<String> asmPaths = new ArrayList<>();
		if(targetProjectFolder.startsWith("inc/")) {
			compilerPaths.add(target);
		}else if(targetProjectFolder.startsWith("lib/")) {
			libPaths.add(target);
		}else if(targetProjectFolder.startsWith("asm/")) {
			asmPaths.add(target);
		}
		try {
			CProjectSupport.addLocalCompilerIncludePath(project, compilerPaths);
			CProjectSupport.addLocalLinkerIncludePath(project, libPaths);
			CProjectSupport.addLocalAsmIncludePath(project, asmPaths);
		} catch (CoreException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Recurses up to the first parent that is not a folder, so ancestors are created before the
	 * folder itself. Folders that already exist are skipped, so repeated calls are harmless.
	 */
	protected void createProjectFolder(IFolder folder) throws CoreException {
	    IContainer parent = folder.getParent();
	    if (parent instanceof IFolder) {
	        createProjectFolder((IFolder) parent);
	    }
	    if (!folder.exists()) {
	        folder.create(false, true, null);
	    }
	}

	private void createDefaultFoldersInProject(IProject project) throws CoreException {
		List<String> defaultFoldersNames = getDevPrjFoldersList();
		for(String folderName: defaultFoldersNames) {
			createProjectFolder(project.getFolder(folderName));
		}
	}

	/**
	 * Lists the direct entries under bundlePath in this class's bundle and turns each into a URL.
	 * When getEntryPaths finds nothing it returns null, and the list stays empty.
	 */
	protected List<URL> getBundleResources(String bundlePath) {
		List<URL> result = new ArrayList<>();
		Bundle plugin = FrameworkUtil.getBundle(this.getClass());
		Enumeration<String> entries = plugin.getEntryPaths(bundlePath);
		while((entries != null) && entries.hasMoreElements()) {
			String entry = entries.nextElement();
			result.add(plugin.getEntry(entry));
		}
		return result;
	}

	/**
	 * Turns the string into an IPath and returns its store on the local file system; nothing is
	 * created here.
	 */
	private IFileStore getFolderStore(String folder) {
        IFileSystem targetDisc = EFS.getLocalFileSystem();
        IPath path = new Path(folder);
        return targetDisc.getStore(path);
	}
	
    /**
     * Returns a new no-op monitor on each call, so the file operations here report no progress.
     */
    IProgressMonitor getProgressMonitor() {
        return new NullProgressMonitor();
    }

	/**
	 * Copies each bundle entry under bundleSourcePath into targetFolder, creating the target
	 * first. Each URL's parent folder is made relative to the bundle path so the same subfolder is
	 * rebuilt under the target.
	 */
	protected void installBundleFilesFromPath(String bundleSourcePath, String targetFolder) throws CoreException, IOException {
		IFileStore targetStore = getFolderStore(targetFolder);
		if(!targetStore.fetchInfo().exists()) {
			targetStore.mkdir(EFS.NONE, getProgressMonitor());
		}
		
		IPath bundlePath = new Path(bundleSourcePath);

		List<URL> bundleResources = getBundleResources(bundleSourcePath);
		for(URL srcName: bundleResources) {
			IPath sourceElement = new Path(srcName.getPath());
			IPath sourceElementPath = sourceElement.removeLastSegments(1);
			IPath targetElementPath = sourceElementPath.makeRelativeTo(bundlePath);
			IFileStore targetElementDirStore = targetStore;
			// An empty relative path means the entry sits straight in the bundle folder, so the
			// file goes into the target store itself. mkdir with EFS.NONE also creates missing
			// parents and accepts a folder that already exists.
			if(targetElementPath.segmentCount() > 0) {
				targetElementDirStore = targetStore.getFileStore(targetElementPath);
				targetElementDirStore.mkdir(EFS.NONE, getProgressMonitor());
			}
			IFileStore targetFileStore = targetElementDirStore.getChild(sourceElement.lastSegment());
			// Files that already exist are skipped, so earlier installs are kept rather than
			// overwritten.
			if(!targetFileStore.fetchInfo().exists()) {
				InputStream inputChannel = srcName.openStream();
				OutputStream outputChannel = targetFileStore.openOutputStream(EFS.NONE, getProgressMonitor());
				try {
					IOUtils.copy(inputChannel, outputChannel);
				} catch (IOException e) {} finally {
					outputChannel.flush();
					outputChannel.close();
					inputChannel.close();
				}
			}
		}
	}

	// Builds the quoted workspace-relative paths of the project's development folders
	private List<String> getProjectCompilerPaths() {
		List<String> result = new ArrayList<>();
		for(String item: getDevPrjFoldersList()) {
			// For example, Development/include/ becomes the quoted string
			// ${workspace_loc:/${ProjName}/Development/include/}. The leading quote makes
			// manageCompilerPaths keep the string as it is.
			result.add("\"${workspace_loc:/${ProjName}/" + item + "}\"");
		}
		return result;
	}
	
	/**
	 * All four development folders hang off this root, and both getDevPrjFoldersList and
	 * getProjectCompilerPaths build on them.
	 */
	private static final String devPrjTarget = "Development";
	private static final String devPrjSrcTarget = devPrjTarget + "/src/";
	private static final String devPrjIncTarget = devPrjTarget + "/include/";
	private static final String devPrjLibTarget = devPrjTarget + "/lib/";
	private static final String devPrjAsmTarget = devPrjTarget + "/asm/";
	
	/**
	 * Backslash-separated, and appended to ${eclipse_home} in getDevXltpFoldersList with no
	 * separator between them.
	 */
	private static final String filesAndLibInstallPath = "Phase Motion Control\\XltpCSupport";
	private static final String commonFilesAndLibPath = "${eclipse_home}";
	
	private static final String devPluginIncludeFilesTarget = filesAndLibInstallPath + "\\include";
	private static final String devPluginLibIncludeFilesTarget = filesAndLibInstallPath + "\\libInclude";
	private static final String devPluginSourcesFilesTarget = filesAndLibInstallPath + "\\src";
	private static final String devPluginLibFilesTarget = filesAndLibInstallPath + "\\lib";
	private static final String devPluginAsmFilesTarget = filesAndLibInstallPath + "\\asm";
	
	/**
	 * Stores here the files to be installed by the bundle
	 */
	protected static Map<String, String> applPrjBundleFileMappings; 
	
	static {
		// Keys are the bundle folders to copy from and values are the install folders; the values
		// also feed getDevXltpFoldersList. HashMap iteration order is unspecified, so the order of
		// lists built from it is unspecified too.
		applPrjBundleFileMappings = new HashMap<String, String>();
		applPrjBundleFileMappings.put("exportedFiles/CHeaders/", devPluginIncludeFilesTarget);
		applPrjBundleFileMappings.put("exportedFiles/CSources/", devPluginSourcesFilesTarget);
		applPrjBundleFileMappings.put("exportedFiles/CLibraries/", devPluginLibFilesTarget);
		applPrjBundleFileMappings.put("exportedFiles/CLibHeaders/", devPluginLibIncludeFilesTarget);
		applPrjBundleFileMappings.put("exportedFiles/ASMSource/", devPluginAsmFilesTarget);		
	}

	/**
	 * For example, the include mapping yields ${eclipse_home}Phase Motion
	 * Control\XltpCSupport\include, with the variable left unexpanded.
	 */
	public List<String> getDevXltpFoldersList() {
		List<String> result = new ArrayList<>();
		for(String item: applPrjBundleFileMappings.values()) {
			result.add(commonFilesAndLibPath + item);
		}
		return result;
	}

	/**
	 * Each mapping is installed on its own; a failure is logged and the loop moves on to the next
	 * folder.
	 */
	private void installPackagedFilesInInstallationFolders() {
		for(String bundleSourcePath: applPrjBundleFileMappings.keySet()) {
			 String targetFolder = applPrjBundleFileMappings.get(bundleSourcePath);
			 try {
				installBundleFilesFromPath(bundleSourcePath, targetFolder);
			} catch (CoreException | IOException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * The constructor fills this in, and handleApplicationProjectFiles reads it to get this
	 * nature's preprocessor symbols.
	 */
	private IXltpXMLManager xltpXMLService;
	
	/**
	 * Returns early for projects that CProjectSupport does not treat as C development projects. A
	 * symbol failure in one configuration is logged and the other configurations still run. The
	 * build configuration is saved once, at the end.
	 */
	private void handleApplicationProjectFiles(IProject project, boolean deleteFiles) {
		if(!CProjectSupport.isCDevelopmentProject(project)) return;
		Map<String, ICrossCompilerConfiguration> compilerCfg = CProjectSupport.getCompilerConfig(project);
		ICrossCompilerConfiguration.InsertMode mode = (deleteFiles) ? ICrossCompilerConfiguration.InsertMode.Remove : ICrossCompilerConfiguration.InsertMode.Merge;
		manageCompilerPaths(project, compilerCfg, mode);
		for(String cfg: compilerCfg.keySet()) {
			ICrossCompilerConfiguration currentCfg = compilerCfg.get(cfg);
			try {
				currentCfg.setCCompilerDefSymbols(xltpXMLService.getPreprocessorSymbolsForThisNature(getNatureId()), mode);
			} catch (BuildException | CoreException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
		CProjectSupport.saveManagedProjectBuildConfiguration(project);
	}
		
	/**
	 * Gathers the project-relative paths and the install-folder paths, quotes any that are not yet
	 * quoted, and sorts them by substring.
	 */
	private void manageCompilerPaths(IProject project, Map<String, ICrossCompilerConfiguration> compilerCfg,
			ICrossCompilerConfiguration.InsertMode mode) {
		List<String> stringsToManage = new ArrayList<>();
		stringsToManage.addAll(getProjectCompilerPaths());
		stringsToManage.addAll(getDevXltpFoldersList());
		//Needs to be managed here if it is a list of include paths (applies only to compiler) or other (like libraries or ASM)
		List<String> includes = new ArrayList<>();
		List<String> asm  = new ArrayList<>();
		List<String> lib = new ArrayList<>();
		for(String item: stringsToManage) {
			if(! item.startsWith("\"")) item = "\"" + item + "\"";
			// The include test must come first because libInclude also contains lib. Tracing the
			// lists: Development/include/, ...\include and ...\libInclude go to includes; the two
			// lib folders go to lib; the two asm folders go to asm. Both src paths match nothing
			// and are not added.
			if(item.contains("include") || item.contains("libInclude")) {
				includes.add(item);
			} else if(item.contains("lib")) {
				lib.add(item);
			} else if(item.contains("asm")) {
				asm.add(item);
			}
		}
		// A BuildException in one configuration skips the setters after it and is logged; the
		// other configurations still receive all three lists.
		for(String cfg: compilerCfg.keySet()) {
			ICrossCompilerConfiguration currentCfg = compilerCfg.get(cfg);
			try {
				currentCfg.setCCompilerIncludePath(includes.toArray(new String[includes.size()]), mode);
				currentCfg.setCLinkerPaths(lib.toArray(new String[lib.size()]), mode);
				currentCfg.setCASMIncludePaths(asm.toArray(new String[asm.size()]), mode);
			} catch (BuildException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}

	}
	
	/**
	 * Takes the IXltpXMLManager from Activator's bundle context once, at construction, and keeps
	 * it in xltpXMLService.
	 */
	public Nature() {
	    BundleContext context = Activator.getContext();
	    ServiceReference<IXltpXMLManager> service = context.getServiceReference(IXltpXMLManager.class);
	    xltpXMLService = context.getService(service);		
	}
	
}
