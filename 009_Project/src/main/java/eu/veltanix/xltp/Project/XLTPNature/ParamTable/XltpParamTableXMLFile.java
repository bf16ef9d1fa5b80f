/*
 * Keeps a project's parameter table as XML at .portable/appParam.xml and a workspace link to it at
 * "System Manager/Parameters". All writes go through the project management service, and reads use
 * the inherited project file helper. extractXLTPDataFromSourceCode runs only for projects with the
 * XLTP nature: it deletes the C initialization file, converts the sources to one XML root, and
 * feeds that root to both the C initialization file and appParam.xml. The import methods instead
 * copy a cached table into appParam.xml. The link methods create or delete the workspace link that
 * points at the real file.
 */
package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.Project.IXltpCInitializationFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.IXltpSrc2XMLConverter;
import eu.veltanix.xltp.Project.XLTPCNature.Nature;
import eu.veltanix.xltp.Project.XLTPNature.XltpProjectFileHandling;
import eu.veltanix.xltp.Project.XltpXmlConverterException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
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
 * immediate = false makes this a delayed component, created only when its service is first
 * requested.
 */
@Component(immediate = false)
public class XltpParamTableXMLFile extends XltpProjectFileHandling implements IXltpParamTableXMLFile {

	// ###### Start Service Reference handling #########
	
	// Get Manager
	private IXltpXMLManager xltpXMLService;

	@Activate
	public synchronized void activate() {
		//nothing to do
	}
	
	@Deactivate
	public synchronized void deactivate() {
		//nothing to do
	}

	/**
	 * Every setter here is paired with an unset method. The unset method clears the field only
	 * when it receives the same instance the field holds, so a late unbind of a replaced service
	 * leaves the newer one in place.
	 */
	@Reference
	public synchronized void setManager(IXltpXMLManager service) {
	    xltpXMLService = service;
	}

	public synchronized void unsetManager(IXltpXMLManager service) {
	    if (this.xltpXMLService == service) {
	    	this.xltpXMLService = null;
	    }
	}
	
	// Get parameter table cache service
	private IXltpParamTableCache paramTableCacheService;
	
	@Reference
	public synchronized void setParamTableCacheService(IXltpParamTableCache service) {
		this.paramTableCacheService = service;
	}

	public synchronized void unsetParamTableCacheService(IXltpParamTableCache service) {
		if (this.paramTableCacheService == service) {
			this.paramTableCacheService = null;
		}
	}

	// Get Converter
	private IXltpSrc2XMLConverter src2XmlConverter;
	
	@Reference
	public synchronized void setConverter(IXltpSrc2XMLConverter service) {
		this.src2XmlConverter = service;
	}

	public synchronized void unsetConverter(IXltpSrc2XMLConverter service) {
	    if (this.src2XmlConverter == service) {
	    	this.src2XmlConverter = null;
	    }
	}
	
	// Get CN/CPP / H file handling service
	IXltpCInitializationFile cInitFile;
	
	@Reference
	public synchronized void setCInitFile(IXltpCInitializationFile service) {
		this.cInitFile = service;
	}

	public synchronized void unsetCInitFile(IXltpCInitializationFile service) {
		if (this.cInitFile == service) {
			this.cInitFile = null;
		}
	}
	
	// Get project management service
	private IXltpProjectManagement projectManagementService;

	@Reference
	public synchronized void setProjectManagementService(IXltpProjectManagement service) {
	    projectManagementService = service;
	}
	
	public synchronized void unsetProjectManagementService(IXltpProjectManagement service) {
	    if (projectManagementService == service) {
	    	projectManagementService = null;
	    }
	}

	// ###### End Service Reference handling #########
	

	private final String paramTableFileName = "appParam.xml";
	/**
	 * Project-relative path, so project.getFile resolves it to <project>/.portable/appParam.xml.
	 */
	private final String paramTableFileFullPath = ".portable/" + paramTableFileName;
	/**
	 * Project-relative path of the link; its parent folder "System Manager" is created on demand
	 * by createParamTableLink.
	 */
	private final String paramTableLinkTarget = "System Manager/Parameters";

	@Override
	public InputStream getReadAccess(IProject project) throws CoreException {
		return this.getReadAccess(project, paramTableFileFullPath);		
	}
	
	public void writeData(IProject project, InputStream data) throws CoreException {
		// Shared write path for extraction, both cache imports and
		// createXMLParamTableFromRootData, so all of them target the same file.
		projectManagementService.createFileInProject(project, data, paramTableFileFullPath);
	}
	
	// === End standard implementations
	
	@Override
	public IXmlRootNode getDefinedEvents(IProject project) throws CoreException, IOException {

		// Stays null when no stream is returned, so callers must handle a null root.
		IXmlRootNode root = null;

		InputStream paramTableStream = this.getReadAccess(project);
	
		if ( paramTableStream != null ) {
			
			root = xltpXMLService.unmarshallEventsFromFile(paramTableStream);
			
			// Closed only after unmarshalling has consumed the stream.
			paramTableStream.close();
			
		}
		
		return root;
	}

	@Override
	public boolean extractXLTPDataFromSourceCode(IProject project, boolean localInclude) throws CoreException, InterruptedException, IOException, XltpXmlConverterException {

		boolean result = false;

		String natureId = Nature.getNatureId();

		// Projects without the nature are left untouched and the method returns false.
		if( project.hasNature( natureId ) ) {

			// Delete init file
			this.cInitFile.deleteFile(project);
			
			// Now extract data from source files and create the initialization file

			IXmlRootNode xmlData = this.src2XmlConverter.extractXMLFromProjectFiles(project, localInclude);

			// Runs before the parameter table is written; an exception here leaves appParam.xml
			// unchanged.
			this.generateCInitializationFile(xmlData, project);
			
			// Generate param table (appParam.xml)
			this.generateParamTableFile(xmlData, project);

			// Reached only when both files were generated without an exception.
			result = true;
			
		}

		return result;
	}

	// ############ private functions
	
	private void generateParamTableFile(IXmlRootNode xmlData, IProject project) throws CoreException, IOException {

		// Uses the accessible-variables-with-defaults marshaller, not the full marshallToStream
		// used by createXMLParamTableFromRootData.
		InputStream tmpInput = this.xltpXMLService.marshallAccessibleVariablesWithDefaultsToStream(xmlData);
	
		this.writeData(project, tmpInput);
		
		tmpInput.close();
		
	}
	
	private void generateCInitializationFile(IXmlRootNode xmlData, IProject project) throws IOException {
		
		// Produces the C-file form of the same root node that is passed to the initialization file
		// service.
		InputStream tmpInput = this.xltpXMLService.marshallToStreamForCFile(xmlData);
	
		cInitFile.generateInitializationFile(project, tmpInput);
		
		tmpInput.close();
		
	}

	@Override
	public boolean importParamTableFromCache(IProject project, String paramTableId) {

		boolean result = false;

		try {

			// The cache is looked up by table id rather than by project, unlike the overload
			// below.
			InputStream paramTableStream = this.paramTableCacheService.getXmlParamFileStream(paramTableId);
			
			// A cache miss (null stream) writes nothing and returns false.
			if ( paramTableStream != null ) {
				
				this.writeData(project, paramTableStream);
				result = true;
				
			}
		
		} catch (CoreException e) {

			// A CoreException is logged to both the Eclipse log and the global java.util.logging
			// logger, and the method returns false instead of throwing.
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			
		}
		
		return result;
	}
	
	@Override
	public boolean importParamTableFromCache(IProject project) throws IOException, CoreException, ParamTableSystemErrorException {
		
		boolean result = false;
		
		// Unlike the id overload, every exception here propagates to the caller.
		InputStream paramTableStream = this.paramTableCacheService.fetchParamTableFromCache(project);
	
		if (paramTableStream != null) {
			
			this.writeData(project, paramTableStream);
			
			result = true;
			
		}
		
		return result;
	}


	@Override
	public void createXMLParamTableFromRootData(IProject project, IXmlRootNode newData) throws CoreException {
		
		// Writes the complete root node and overwrites the current appParam.xml content.
		InputStream tmpInput = this.xltpXMLService.marshallToStream(newData);
		
		this.writeData(project, tmpInput);
	}

	@Override
	public IResource getResource(IProject project) {
		
		// Returns a handle only; the file may not exist.
		return project.getFile(paramTableFileFullPath);
	}

	@Override
	public IResource getLinkResource(IProject project) {
		
		return project.getFile(paramTableLinkTarget);
	}
		
	@Override
	public void createParamTableLink(IProject project) {

		// The cast holds because getLinkResource always returns project.getFile.
		IFile paramTableLink = (IFile)this.getLinkResource(project);
		
		IContainer parentFolder = paramTableLink.getParent();

		// The existence check and the folder creation run under a lock on the parent container
		// object.
		synchronized(parentFolder) {
			if (! parentFolder.exists()) {
				// The parent of "System Manager/Parameters" is the folder "System Manager", so the
				// IFolder cast applies; false requests a non-derived folder.
				projectManagementService.createFolderInProject(project, ((IFolder)parentFolder).getProjectRelativePath(), false); // No derived folder
			}
		}

		IFile targetFile = project.getFile(paramTableFileFullPath);
		
		// Without an existing appParam.xml, no link is created and the method returns quietly.
		if (targetFile.exists()) {
			
			// For a target at /MyProj/.portable/appParam.xml this yields
			// "${WORKSPACE_LOC}/MyProj/.portable/appParam.xml", with OS separators, so the link
			// follows the workspace location.
			String location = new StringBuilder("${WORKSPACE_LOC}").append(targetFile.getFullPath().toOSString()).toString();
			
			IPath linkTargetPath = new Path(location);
			
			projectManagementService.createLinkInProject(project, paramTableLink, linkTargetPath);
		}
	}
	
	@Override
	public void removeParamTableLink(IProject project) {
		
		IResource link = this.getLinkResource(project);
		
		// Deletes only an existing link, so calling remove twice does no harm.
		if (link != null && link.exists()) {
			projectManagementService.deleteProjectResource(link);
		}
	}
	

}
