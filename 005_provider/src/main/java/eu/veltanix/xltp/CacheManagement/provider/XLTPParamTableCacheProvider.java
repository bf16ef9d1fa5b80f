/*
 * Caches parameter-table XML files by identifier in the store path "/cache/xmlParam" and fetches
 * missing ones from a connected device. fetchParamTableFromCache chooses between the device's
 * table id and the project's table id. On a cache miss for a device id, it downloads a compressed
 * table through the temp-folder service, decompresses it in memory, checks that its embedded id
 * matches the requested one, stores it and returns a fresh stream. The component runtime injects
 * six services through the set methods and clears them through the matching unset methods.
 */
package eu.veltanix.xltp.CacheManagement.provider;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.CacheManagement.IAvailableParamTablesInCache;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IXltpParamTableTempFolder;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.IXltpXZUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XLTPParamTableCacheProvider extends AbstractCacheManager implements IXltpParamTableCache {

	private final String packagesStorePath = "/cache/xmlParam";
	
    /**
     * Two fields hold the same service type: xmlManager is used when listing the cache, and
     * xmlManagerService is used when verifying downloaded tables.
     */
    private IXltpXMLManager xmlManager;
    private IXltpProjectPreferences projectPreferencesService;
    private ICoreCommunication coreCommService;
    private IXltpParamTableTempFolder tempFolderService;
    private IXltpXZUtils xzCompressionService;
    private IXltpXMLManager xmlManagerService;
    

	@Reference
	public synchronized void setXmlManager(IXltpXMLManager service) {
		xmlManager = service;
	}

	public synchronized void unsetXmlManager(IXltpXMLManager service) {
		if (xmlManager == service)
			xmlManager = null;
	}
	
	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences service) {
		projectPreferencesService = service;
	}
	
	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences service) {
		if (projectPreferencesService == service)
			projectPreferencesService = null;
	}
	
	@Reference
	public synchronized void setCoreCommService(ICoreCommunication service) {
		coreCommService = service;
	}
	
	public synchronized void unsetCoreCommService(ICoreCommunication service) {
		if (coreCommService == service)
			coreCommService = null;
	}
	
	@Reference
	public synchronized void setTempFolderService(IXltpParamTableTempFolder service) {
		tempFolderService = service;
	}
	
	public synchronized void unsetTempFolderService(IXltpParamTableTempFolder service) {
		if (tempFolderService == service)
			tempFolderService = null;
	}
	
	@Reference
	public synchronized void setxzCompressionService(IXltpXZUtils service) {
		xzCompressionService = service;
	}
	
	public synchronized void unsetxzCompressionService(IXltpXZUtils service) {
		if (xzCompressionService == service)
			xzCompressionService = null;
	}
	

	@Reference
	public synchronized void setXmlManagerService(IXltpXMLManager service) {
		xmlManagerService = service;
	}
	
	public synchronized void unsetXmlManagerService(IXltpXMLManager service) {
		if (xmlManagerService == service)
			xmlManagerService = null;
	}
	


	@Activate
	public void activate() {
		createStore();
	}

	protected String getStorePath() {
		return packagesStorePath;
	}

	protected IFileStore getNewCacheRootStore() {
		String cacheRootPath = System.getenv("ALLUSERSPROFILE");

		cacheRootPath += cacheRootStringPath;

		IFileSystem targetDisc = EFS.getLocalFileSystem();

		IPath path = new Path(cacheRootPath);
		return targetDisc.getStore(path);
	}

	protected IProgressMonitor getProgressMonitor() {
		return new NullProgressMonitor();
	}


	@Override
	public InputStream getXmlParamFileStream(String paramTableId) {
		InputStream result = null;
		try {
			IFileStore xmlFile = getElementFromStore(paramTableId);
			if (xmlFile.fetchInfo().exists() && !xmlFile.fetchInfo().isDirectory()) {
				result = xmlFile.openInputStream(EFS.NONE, getProgressMonitor());
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}


	@Override
	public InputStream fetchParamTableFromCache(IProject project) throws IOException, CoreException, ParamTableSystemErrorException {
		InputStream remoteParamTable =null;
		
		byte[] remoteId =  this.projectPreferencesService.getRemoteIDByteArray(project);
		String deviceParamTableId =  this.coreCommService.getRemoteParamTableIdentifier(project);
		String projectParamTableId = this.projectPreferencesService.getParamTableIdentifier(project);
		if(deviceParamTableId == null) {
			if(projectParamTableId != null) {
				remoteParamTable = this.getXmlParamFileStream(projectParamTableId);
			}
		}else {
			remoteParamTable = this.getXmlParamFileStream(deviceParamTableId);
			if (remoteParamTable == null) {
				remoteParamTable = fetchFromRemote(remoteId,  deviceParamTableId);
			}
		}
		return remoteParamTable;
	}

	/**
	 * Synchronized and re-checking the cache, so a second caller that also missed finds the file
	 * written by the first and does not download again.
	 */
	private synchronized InputStream fetchFromRemote(byte[] remoteId, String deviceParamTableId) throws IOException, CoreException, ParamTableSystemErrorException {
		InputStream remoteParamTable = null;
		remoteParamTable = this.getXmlParamFileStream(deviceParamTableId);
		if (remoteParamTable == null) {
			// When the download reports false, nothing is stored and null is returned.
			if (this.tempFolderService.getCompressedParamTableFromRemote(remoteId)) {
				InputStream compressedRemoteParamTable = this.tempFolderService.getCompressedParamTableFromTemp();
				ByteArrayOutputStream uncompressed = new ByteArrayOutputStream();
				// The whole table is decompressed into memory, so the same bytes can back several
				// independent streams.
				this.xzCompressionService.xzExtractStream(compressedRemoteParamTable, uncompressed);
				remoteParamTable = new ByteArrayInputStream(uncompressed.toByteArray());
				// Parsing consumes this stream, which is why new streams over the same bytes are
				// built afterwards for storing and for the caller.
				IXmlProjectIdentifier projectInfoNode =  xmlManagerService.unmarshalProjectIdentifierFromParamTableStream(remoteParamTable);
				// A table whose embedded id differs from the requested id is rejected before
				// anything is written to the cache.
				if (!projectInfoNode.getParamTableId().equals(deviceParamTableId)) {
					remoteParamTable = null;
					throw new ParamTableSystemErrorException();
				}
				remoteParamTable = new ByteArrayInputStream(uncompressed.toByteArray());
				this.addElementToStore(deviceParamTableId, remoteParamTable);
				// addElementToStore has read the previous stream to its end, so the caller gets
				// yet another stream over the same bytes.
				remoteParamTable = new ByteArrayInputStream(uncompressed.toByteArray());
			}
		}
		return remoteParamTable;
	}

	@Override
	public IAvailableParamTablesInCache getAvailableParamTablesList() {
		// Each regular file in the store is parsed for its identifier, which is mapped to the file
		// name; directories are skipped.
		AvailableParamTablesInCache result = new AvailableParamTablesInCache();
		try {
			IFileStore[] elements = getAvailableElementsInStore();
			for (IFileStore item : elements) {
				if (!item.fetchInfo(EFS.NONE, getProgressMonitor()).isDirectory()) {
					IXmlProjectIdentifier identity=xmlManager.unmarshalProjectIdentifierFromParamTableStream(item.openInputStream(EFS.NONE, getProgressMonitor()));
					
					result.addItem(identity,item.getName());
				}
			}
			
		} catch (CoreException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void pushElementToCache(String paramTableId, InputStream dataStream) {
		try {
			pushElementToCacheIfMissing(paramTableId,dataStream);
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}


}
