/*
 * Keeps oscilloscope files in two project folders: configurations go under the hidden
 * ".oscilloscope/config" folder as "xoscxml" files, while link files and data files go under
 * "System Manager/Digital Scope". Names given by callers are turned into project-relative paths by
 * the private path helpers, which add an extension only when it is missing. Configurations are
 * marshalled by the bound XML manager and written through the project management service. Link
 * files point back to their originals, and deleting a link's original is resolved from the link's
 * name and extension. Both services are injected by the component runtime and must be bound before
 * the methods that use them are called.
 */
package eu.veltanix.xltp.Project.XLTPNature.OscilloscopeConfig;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.XLTPNature.XltpProjectFileHandling;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

/**
 * Oscilloscope Config XML File Service
 * 
 * This class aggregates all functionalities necessary to handle the scope configuration XML file on disk, including 
 * operations performed by the user on the Project View.
 */
@Component(immediate=false)
public class XltpOscilloscopeConfigXMLFile extends XltpProjectFileHandling implements IXltpOscilloscopeConfigXMLFile  {
	
	private final String xmlFileExtension = "xml";
	
	private final String configFileLinkExtension = "xosc";
	private final String configFileExtension = "xoscxml";
	
	/**
	 * Has the same value as dataFileExtension, so a data file and its link cannot be told apart by
	 * extension, and both data path helpers resolve a name to the same path.
	 */
	private final String dataFileLinkExtension = "xosd";
	private final String dataFileExtension = "xosd";
	
	/**
	 * Project-relative path used both to build path strings and to look up the IFolder in
	 * createLinkFile.
	 */
	private final String oscilloscopeFilesFolder = "System Manager/Digital Scope";
	
	//Services
	private IOscilloscopeXMLManager xltpOscilloscopeXMLService;
	private IXltpProjectManagement projectManagementService;
	//End services

	@Activate
	public synchronized void activate() {}

	@Deactivate
	public synchronized void deactivate() {}

	/**
	 * With the Declarative Services defaults this reference is static and mandatory, so the
	 * component is not activated until a manager is bound.
	 */
	@Reference
	public synchronized void setManager(IOscilloscopeXMLManager service) {
		this.xltpOscilloscopeXMLService = service;
	}
	public synchronized void unsetManager(IOscilloscopeXMLManager service) {
		// Clears the field only when the same instance is being unbound, so unbinding an old
		// service after a new one was bound leaves the new one in place.
		if (this.xltpOscilloscopeXMLService == service) {
			this.xltpOscilloscopeXMLService = null;
		}
	}
	/**
	 * Binds the interface for the project management service
	 * @param service implemented interface
	 */
	@Reference
	public synchronized void setProjectManagementService(IXltpProjectManagement service) {
		this.projectManagementService = service;
	}

	public synchronized void unsetProjectManagementService(IXltpProjectManagement service) {
		if (this.projectManagementService == service) {
			this.projectManagementService = null;
		}
	}
	
	/**
	 * Returns the oscilloscope configuration file (.xoscxml or config file) path under the default path.
	 * @param fileName file name
	 * @return full path of the file
	 *
	 */
	private String getOscilloscopeConfigFileFullPath(String fileName) {
		// For "scope1" this gives ".oscilloscope/config/scope1.xoscxml", and "scope1.xoscxml" is
		// left unchanged; the check does not look for a dot, so "abcxoscxml" is also left
		// unchanged.
		String result=".oscilloscope/config/"+fileName;
		return  (result.endsWith(this.getConfigFileExtension()))?result:result+"."+this.getConfigFileExtension();
	}
	
	
	/**
	 * Returns the file path (including the extension) for the oscilloscope data file (.xosd or data file) under the default path.
	 * @param fileName file name
	 * @return full path of the file
	 *
	 */
	private String getOscilloscopeDataFileFullPath(String fileName) {
		// For "run" this gives "System Manager/Digital Scope/run.xosd".
		String result=this.oscilloscopeFilesFolder+"/"+fileName;
    	return (result.endsWith(this.getDataFileExtension()))?result:result+"."+this.getDataFileExtension();
	}
	/**
	 * Returns the file path (including the extension) for the oscilloscope data file link (.xosd) under the default path.
	 * @param fileName file name
	 * @return full path of the file
	 */
	private String getOscilloscopeDataFileLinkFullPath(String fileName) {
		String result=this.oscilloscopeFilesFolder+"/"+fileName;
		return  (result.endsWith(this.getDataFileLinkExtension()))?result:result+"."+this.getDataFileLinkExtension();
	}
	/**
	 * Returns the file path (including the extension) for the oscilloscope configuration file link (.xosc) under the default path.
	 * @param fileName file name
	 * @return full path of the file
	 */
	private String getOscilloscopeConfigFileLinkFullPath(String fileName) {
		String result=this.oscilloscopeFilesFolder+"/"+fileName;
		return  (result.endsWith(this.getConfigFileLinkExtension()))?result:result+"."+this.getConfigFileLinkExtension();
	}
	// Read access to the configuration file
	@Override
	public InputStream getReadAccess(IProject project, String fileName) throws CoreException {
		// The bare name is mapped to the config folder path before the parent class opens it.
		return super.getReadAccess(project,getOscilloscopeConfigFileFullPath(fileName));
	}
	
	@Override
	public InputStream getReadAccess(IFile sourceFile) throws CoreException {	
		return super.getReadAccess(sourceFile);
	}
	
	@Override
	public void writeData(IProject project, String fileName, InputStream str) throws CoreException {
		// The name is passed unchanged, so callers must pass a full project-relative path, as
		// generateOscilloscopeConfigFile does.
		this.projectManagementService.createFileInProject(project,str,fileName);
	}
	/**
	 * Creates the config file on disk and in the project view.
	 */
	@Override
	public IFile generateOscilloscopeConfigFile(IOscilloscopeRootConfiguration xmlData, IProject project,String fileName) throws CoreException, IOException{
		// Only the configuration is marshalled here; the stream is written to the config path and
		// then closed, and the returned handle uses the same path.
		InputStream str = xltpOscilloscopeXMLService.marshallDAQConfigToStream(xmlData);
		
		writeData(project,getOscilloscopeConfigFileFullPath(fileName),str);
		str.close();
		return project.getFile(getOscilloscopeConfigFileFullPath(fileName));
	}
	@Override
	public InputStream marshalDAQConfig(IOscilloscopeRootConfiguration xmlData) {
	    // Unlike generateOscilloscopeConfigFile, this marshals the configuration together with its
	    // data.
	    return  xltpOscilloscopeXMLService.marshallDAQConfigAndDataToStream(xmlData);
	}

	@Override
	public IResource getResource(IProject project, String fileName) {

		return project.getFile(getOscilloscopeConfigFileFullPath(fileName));
	}

	@Override
	public String getConfigFileExtension() {
		
		return this.configFileExtension;
	}
	
	@Override
	public String getConfigFileLinkExtension() {
		
		return this.configFileLinkExtension;
	}

	@Override
	public String getDataFileExtension() {
		
		return this.dataFileExtension;
	}
	
	@Override
	public String getDataFileLinkExtension() {
		
		return this.dataFileLinkExtension;
	}

	@Override
	public void createLinkFile(IResource resource) {
		IResource destResource=null;
		IProject project = resource.getProject();
		
		//Create folder for links if it does not exist
		final IFolder targetFolder=project.getFolder(oscilloscopeFilesFolder);
		// The link's parent folder has to exist before the link can be created inside it.
		if (!targetFolder.exists()) {
			projectManagementService.createFolderInProject(project,targetFolder.getProjectRelativePath(),false);				
		}
		//The source path for the links      
		String coveredSource="${WORKSPACE_LOC}"+resource.getFullPath().toOSString();
		
		// The target is written through the workspace location variable plus the
		// workspace-relative path, for example
		// "${WORKSPACE_LOC}/proj/.oscilloscope/config/a.xoscxml", rather than as an absolute path.
		final IPath linkTargetPath =  new Path(coveredSource);

		//retrieve the destination file name
		String destname= resource.getLocation().removeFileExtension().lastSegment();
		String ext= resource.getFileExtension();
		// "a.xoscxml" becomes the link "a.xosc", and "a.xosd" keeps "a.xosd"; for any other
		// extension the link name gets no extension.
		if (ext.equals(this.configFileExtension)) {
			destname+= "."+ getConfigFileLinkExtension();
		} else if (ext.equals(dataFileExtension)) {
			destname+= "."+getDataFileLinkExtension();
		}
		
		
		destResource = project.getFile(targetFolder.getProjectRelativePath().append(destname));
		final IFile linkFile = (IFile) destResource;
		// Object.notify needs the monitor of linkFile, so the call is made inside this block; it
		// wakes threads waiting on the same handle object.
		synchronized(linkFile) {
			projectManagementService.createLinkInProject(resource.getProject(),linkFile,linkTargetPath);
			linkFile.notify();
		}
	}

	
	@Override
	public void deleteLinkedFile(IResource linkResource) throws CoreException {
		IResource original=null;
		String origName =   linkResource.getLocation().removeFileExtension().lastSegment();
	    String ext= linkResource.getFileExtension();
		// Reverses the naming in createLinkFile: "a.xosc" maps to ".oscilloscope/config/a.xoscxml"
		// and "a.xosd" to "System Manager/Digital Scope/a.xosd"; any other extension leaves the
		// bare name at the project root.
		if (ext.equals(getConfigFileLinkExtension()))
			origName=getOscilloscopeConfigFileFullPath(origName);
		else if (ext.equals(getDataFileLinkExtension()))
			origName=getOscilloscopeDataFileFullPath(origName);
		// Only the original is deleted, with force set, and only if it exists; the link resource
		// itself is not deleted here.
		original= linkResource.getProject().getFile(origName);
		if (original.exists())
			original.delete(true,null);
		
	}
	
	@Override
	public IFile getConfigurationFile(IProject project, String fileName) {
		
		return project.getFile(this.getOscilloscopeConfigFileFullPath(fileName));
	}
	
	@Override
	public IFile getConfigDataFile(IProject project, String fileName) {
		
		IFile result = project.getFile(this.getOscilloscopeDataFileFullPath(fileName));
		//Create subfolder for collected data, if it does not exist
		if(!result.exists()) {
			// Makes the file's location relative to the project location to get a project-relative
			// path, so the folders along the data file's path are created before the file is
			// returned.
			IPath filePath=result.getLocation().makeRelativeTo(project.getLocation());
			projectManagementService.createFolderInProject(project, filePath,true);
		}
		return result;
	}

	
	@Override
	public IFile getConfigDataLinkFile(IProject project, String fileName) {
		
		return project.getFile(getOscilloscopeDataFileLinkFullPath(fileName));
	}
	
	@Override
	public IFile getConfigLinkFile(IProject project, String fileName) {
		
		return project.getFile(getOscilloscopeConfigFileLinkFullPath(fileName));
	}
	@Override
	public String[] getFileExtensions() {
        // The data extension appears twice because the data and data link extensions share one
        // value.
        String[] result ={configFileLinkExtension,configFileExtension,dataFileLinkExtension,dataFileExtension};
		return result;
	}
	@Override
	public IFile getLastConfigFileUsed(IProject project) {
		IFile result=null;
		// Only the folder's direct members are scanned. The file with the highest modification
		// stamp wins, and on a tie the first one found is kept. The result is null if the folder
		// is missing, holds no config files, or its listing throws.
		IFolder configFilesFolder= project.getFolder(".oscilloscope/config/");
		try {
		if(configFilesFolder.exists() ) {
				for (IResource res: configFilesFolder.members()) {
					if (res instanceof IFile && this.getConfigFileExtension().equals(((IFile) res).getFileExtension()) ) {
						IFile candidate=(IFile)res;
						if (result==null) result=candidate;
						else {
							if (candidate.getModificationStamp()>result.getModificationStamp())
								result=candidate;
						}
					}
				}
			}		
		} catch (CoreException e) {
		}
		

		return result;
	}
	@Override
	public IFile[] getConfigFilesInProject(IProject project) {
		List<IFile> result= new ArrayList<IFile>();
		IFolder configFilesFolder= project.getFolder(".oscilloscope/config/");
		try {
			if(configFilesFolder.exists()) {
				for (IResource res: configFilesFolder.members()) {
					if (res instanceof IFile && this.getConfigFileExtension().equals(((IFile) res).getFileExtension()) ) {
						result.add((IFile)res);
					}
				}
			}			
		} catch (CoreException e) {
			
		}
		
		// Sorts in ascending order of stamp, so the last element matches the file
		// getLastConfigFileUsed would pick unless stamps tie; a listing failure yields whatever
		// had been collected, possibly an empty array.
		result.sort((e1, e2)-> Long.compare(e1.getModificationStamp(),e2.getModificationStamp()));
		return result.toArray(new IFile[result.size()]);
	}
	
	@Override
	public void deleteConfigFile(IProject project, String fileName) {
		IResource target= this.getResource(project, fileName);
		// Folders or missing names are ignored; a delete failure is written to both the workspace
		// plugin log and the global Java logger, and it is not passed on to the caller.
		if (target.exists() && target.getType()==IResource.FILE) {
			try {
				target.delete(true,null);
			} catch (CoreException e) {
				IStatus status= new Status(IStatus.ERROR,this.getClass().getPackageName(),e.getMessage(),e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(),e);
			}
		}
		
	}

	@Override
	public IPath getConfigDataPath(IProject project) {
		// Returns the project-relative path of the same folder that the config path helpers write
		// into.
		return project.getFolder(".oscilloscope/config/").getProjectRelativePath();
	}

}
