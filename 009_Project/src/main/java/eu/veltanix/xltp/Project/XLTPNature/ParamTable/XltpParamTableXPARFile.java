/*
 * Exports and imports .xpar files on the local file system through EFS, outside the workspace.
 * saveXPARDataFile bundles appParam.xml, the saved parameter values and, when configured, cached
 * default values into one xpar file. importXParFileContentToProject reverses this: it unpacks an
 * xpar, pushes the table and any defaults into their caches, rewrites appParam.xml and
 * paramvalues.xml, and updates the project preferences. getXParContentStream merges an xpar's
 * table with its saved values and returns the result only on a full project match. Every public
 * path argument is first given the .xpar extension.
 */
package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeParamTables;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlXParRootNode;
import eu.veltanix.xltp.CacheManagement.IXLTPParamTableDefaultsCacheProvider;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.XLTPNature.XltpProjectFileHandling;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpParamTableXPARFile extends XltpProjectFileHandling implements IXltpParamTableXPARFile {

	/**
	 * Stored without a dot; getExportedParamTableFileExtension prepends the dot.
	 */
	private final String xparFileExtension = "xpar";
	
	private IXltpXMLManager xltpXMLService;
	private IXltpParamTableXMLFile xltpParamTableXmlService;
	private IXltpParamValuesXMLFile xltpParamValuesXmlService;
	private IXltpMergeParamTables paramTableMergeService;
	private IXltpProjectPreferences projectPreferencesService;
	private IXltpParamTableCache paramTableCacheService;
	private IXLTPParamTableDefaultsCacheProvider paramTableDefaultsCacheService;

	@Reference
	public synchronized void setManager(IXltpXMLManager service) {
	    this.xltpXMLService = service;
	}

	public synchronized void unsetManager(IXltpXMLManager service) {
	    if (this.xltpXMLService == service) {
	    	this.xltpXMLService = null;
	    }
	}

	@Reference
	public synchronized void setParamTableXMLService(IXltpParamTableXMLFile service) {
		this.xltpParamTableXmlService = service;
	}

	public synchronized void unsetParamTableXMLService(IXltpParamTableXMLFile service) {
		if (this.xltpParamTableXmlService == service) {
			this.xltpParamTableXmlService = null;
		}
	}
	
	@Reference
	public synchronized void setParamValuesXMLService(IXltpParamValuesXMLFile service) {
		this.xltpParamValuesXmlService = service;
	}

	public synchronized void unsetParamValuesXMLService(IXltpParamValuesXMLFile service) {
		if (this.xltpParamValuesXmlService == service) {
			this.xltpParamValuesXmlService = null;
		}
	}

	@Reference
	public synchronized void setParamTableMergeService(IXltpMergeParamTables service) {
		this.paramTableMergeService = service;
	}

	public synchronized void unsetParamTableMergeService(IXltpMergeParamTables service) {
		if (this.paramTableMergeService == service) {
			this.paramTableMergeService = null;
		}
	}

	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences service) {
		this.projectPreferencesService = service;
	}

	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences service) {
		if (this.projectPreferencesService == service) {
			this.projectPreferencesService = null;
		}
	}

	@Reference
	public synchronized void setParamTableCacheService(IXltpParamTableCache service) {
		this.paramTableCacheService = service;
	}

	public synchronized void unsetParamTableCacheService(IXltpParamTableCache service) {
		if (this.paramTableCacheService == service) {
			this.paramTableCacheService = null;
		}
	}

	@Reference
	public synchronized void setParamTableDefaultsCacheService(IXLTPParamTableDefaultsCacheProvider service) {
		this.paramTableDefaultsCacheService = service;
	}

	public synchronized void unsetParamTableDefaultsCacheService(IXLTPParamTableDefaultsCacheProvider service) {
		if (this.paramTableDefaultsCacheService == service) {
			this.paramTableDefaultsCacheService = null;
		}
	}

	// +++ Begin Standard handling
	private IFileStore getTargetFileStore(IPath filePath) {

		// Paths are absolute local file system paths, not workspace paths.
		IFileSystem targetFS = EFS.getLocalFileSystem();
		
		return targetFS.getStore(filePath);
	}
	
	private InputStream getReadAccess(IPath filePath) throws CoreException {

		InputStream result = null;
		
		IFileStore targetStore = this.getTargetFileStore(filePath);
		
		IFileInfo targetInfo  = targetStore.fetchInfo();

		// Returns null for a missing path or a directory, and callers check for that null.
		if (targetInfo.exists() && ! targetInfo.isDirectory()) {
		
			result = targetStore.openInputStream(EFS.NONE, this.getProgressMonitor());
		
		}
		
		return result;
	}

	private void writeData(IPath filePath, InputStream data) throws CoreException, IOException {

		IFileStore targetStore = this.getTargetFileStore(filePath);
		
		IFileInfo targetInfo  = targetStore.fetchInfo();

		// For a missing target, the parent is created; mkdir without EFS.SHALLOW also creates any
		// missing ancestor directories.
		if (! targetInfo.exists()) {
		
			// Target folder(s) does not exist => create the folders
			targetStore.getParent().mkdir(EFS.NONE, this.getProgressMonitor());
		
		}
		
		// Without EFS.APPEND, an existing file's content is replaced.
		OutputStream targetStream = targetStore.openOutputStream(EFS.NONE, this.getProgressMonitor());
		
		// Copies the whole input and then closes both streams.
		IOUtils.copy(data, targetStream);
		
		data.close();
		targetStream.close();
	}
	
	private IProgressMonitor getProgressMonitor() {

		// A fresh no-op monitor per call, so these EFS operations report no progress and cannot be
		// cancelled.
		return new NullProgressMonitor();
	}

	//+++ End Standard handling
	
	public boolean saveXPARDataFile(IProject project, IPath filePath) throws CoreException, IOException {

		boolean result = false;

		IPath targetFilePath = this.fixXparFileExtension(filePath); 
		
		InputStream paramTableStream = this.xltpParamTableXmlService.getReadAccess(project);
		InputStream dataSaveStream = this.xltpParamValuesXmlService.getReadAccess(project);

		// A null identifier means the project has no defaults, so no defaults stream is fetched
		// and both values pass as null.
		String paramTableDefaultsIdentifier = this.projectPreferencesService.getParamTableDefaultsIdentifier(project);
		
		InputStream defaultValuesStream = null;
		
		if (paramTableDefaultsIdentifier != null) {
			defaultValuesStream = this.paramTableDefaultsCacheService.fetchParamTableDefaultsFromCache(project);
		}
		
		InputStream xparFileStream = this.xltpXMLService.createXParDataStream(paramTableStream, dataSaveStream, paramTableDefaultsIdentifier, defaultValuesStream);
	
		// The target name already carries .xpar; existing files are overwritten.
		this.writeData(targetFilePath, xparFileStream);
		
		paramTableStream.close();
		dataSaveStream.close();
			
		// Always true on return; failures arrive as exceptions.
		result = true;
		
		return result;
	}

	public boolean existsXParFile(IPath filePath) {

		boolean result;
		
		// Checks the normalized name, so "/tmp/export" is tested as "/tmp/export.xpar".
		IPath xparFilePath = this.fixXparFileExtension(filePath);
		
		File targetFile = xparFilePath.toFile();
		
		result = targetFile.exists();
		
		return result;
	}
	// ============ private functions =====================================================
	
	private IPath fixXparFileExtension(IPath filePath) {

		IPath result = filePath;
		
		String extension = filePath.getFileExtension();
		
		// The comparison is case-sensitive and addFileExtension appends: "data.xml" becomes
		// "data.xml.xpar", "data.XPAR" becomes "data.XPAR.xpar", and "data.xpar" is kept.
		if (extension == null || ! extension.equals(xparFileExtension)) {
			result = filePath.addFileExtension(xparFileExtension);
		}
		
		return result;
	}

	private IXmlXParRootNode extractXmldataFromXPAR(IPath filePath) throws CoreException, IOException {

		// Null when the file is missing or is a directory, in which case the result stays null.
		InputStream sourceStream = this.getReadAccess(filePath);
		IXmlXParRootNode result = null;
		
		if (sourceStream != null) {

			result = this.xltpXMLService.unmarshallXParStream(sourceStream);
			
			sourceStream.close();
		
		}
		
		return result;
	}


	public void importXParFileContentToProject(IProject project, IPath filePath) throws CoreException, IOException {

		IXmlXParRootNode xparRootData = this.extractXmldataFromXPAR(filePath);
		IXmlRootNode paramTableRootData = xparRootData.getParamTableData();
		
		if (paramTableRootData != null) {
			
			IXmlProjectIdentifier prjId = paramTableRootData.getProjectIdentity();
			
			// The table is cached under the param table id taken from its own project identity.
			InputStream paramTableStream = this.xltpXMLService.marshallToStream(paramTableRootData);

			// Put paramTableStream into paramTable cache
			this.paramTableCacheService.pushElementToCache(prjId.getParamTableId(), paramTableStream);
			
			String paramTableDefaultsIdentifier = xparRootData.getParamTableDefaultsIdentifier(); 
			
			// Defaults are cached and recorded in the preferences only when both the identifier
			// and the bytes are present.
			if (paramTableDefaultsIdentifier != null) {
				
				byte[] paramTableDefaults = xparRootData.getDefaultValues(); 
				
				if (paramTableDefaults != null) {

					// If par table defaults data exists in xparRootData put it into cache and update file
					this.paramTableDefaultsCacheService.pushElementToCache(paramTableDefaultsIdentifier, new ByteArrayInputStream(paramTableDefaults));
					this.projectPreferencesService.setParamTableDefaultsIdentifier(project, paramTableDefaultsIdentifier);

				}
				
			}
						
			// The caches are filled before appParam.xml, paramvalues.xml and the preferences are
			// written, in that order.
			this.xltpParamTableXmlService.createXMLParamTableFromRootData(project, paramTableRootData);
			
			this.xltpParamValuesXmlService.saveParamDataToFile(project, xparRootData.getUserSavedData());
			
			this.projectPreferencesService.updatePreferences(project, prjId);
	
		}

	}
	
	public String getExportedParamTableFileExtension() {
		
		// Yields ".xpar".
		return (new StringBuilder(".").append(this.xparFileExtension)).toString();
		
	}

	public InputStream getXParContentStream(String xparFilePath) throws CoreException, IOException {

		InputStream result = null;
		
		IXmlXParRootNode xparRootNode = this.extractXmldataFromXPAR(new Path(xparFilePath));
		
		// Combines the xpar's table definition with its saved user values.
		IXltpMergeResult xparMerged = this.paramTableMergeService.mergeParamTables(xparRootNode.getParamTableData(), xparRootNode.getUserSavedData());
		
		// Any match level other than PROJECT_FULL_MATCH returns null.
		if (xparMerged.getMatchLevel().equals(EMergeMatchLevel.PROJECT_FULL_MATCH)) {
		
			result = this.xltpXMLService.marshallToStream(xparMerged.getXmlRootNode());
		
		}
		
		return result;
	}

}
