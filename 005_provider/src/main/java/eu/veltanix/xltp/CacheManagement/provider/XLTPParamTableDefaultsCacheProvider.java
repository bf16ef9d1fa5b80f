/*
 * Keeps a local file cache of parameter-table default XML files, keyed by a defaults identifier,
 * under a root taken from the ALLUSERSPROFILE environment variable.
 * fetchParamTableDefaultsFromCache prefers the identifier reported by the device and falls back to
 * the project's stored identifier; only the device path can start a download. A download goes
 * through the temp-folder service and is written into the store with the inherited
 * addElementToStore. The file is then reopened from disk, so the caller gets a stream over the
 * cached copy. The three OSGi references are used without null checks, and activate calls the
 * inherited createStore when the component starts.
 */
package eu.veltanix.xltp.CacheManagement.provider;

import eu.veltanix.xltp.CacheManagement.IXLTPParamTableDefaultsCacheProvider;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IXltpParamTableTempFolder;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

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
public class XLTPParamTableDefaultsCacheProvider extends AbstractCacheManager implements IXLTPParamTableDefaultsCacheProvider {

	/**
	 * Store location below the cache root, handed to the base class through getStorePath.
	 */
	private final String packagesStorePath = "/cache/xmlParamDefaults";
	private IXltpProjectPreferences projectPreferencesService;
	private ICoreCommunication coreCommService;
	private IXltpParamTableTempFolder tempFolderService;

	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences service) {
		projectPreferencesService = service;
	}

	/**
	 * Clears the field only when the departing instance is the bound one, so a replacement that
	 * was bound first is kept.
	 */
	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences service) {
		if (projectPreferencesService == service) {
			projectPreferencesService = null;
		}
	}

	@Reference
	public synchronized void setCoreCommService(ICoreCommunication service) {
		coreCommService = service;
	}

	public synchronized void unsetCoreCommService(ICoreCommunication service) {
		if (coreCommService == service) {
			coreCommService = null;
		}
	}

	@Reference
	public synchronized void setTempFolderService(IXltpParamTableTempFolder service) {
		tempFolderService = service;
	}

	public synchronized void unsetTempFolderService(IXltpParamTableTempFolder service) {
		if (tempFolderService == service) {
			tempFolderService = null;
		}
	}
	
	@Activate
	public void activate() {
		createStore();
	}

	@Override
	protected String getStorePath() {
		return packagesStorePath;
	}

	@Override
	protected IFileStore getNewCacheRootStore() {
		// The root is a vendor subfolder of the directory named by ALLUSERSPROFILE, on the local
		// file system.
		String cacheRootPath = System.getenv("ALLUSERSPROFILE");
		cacheRootPath += "/ExampleVendor";
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(cacheRootPath);
		return targetDisc.getStore(path);
	}

	@Override
	protected IProgressMonitor getProgressMonitor() {
		// Store file operations report no progress and cannot be cancelled.
		return new NullProgressMonitor();
	}

	public InputStream fetchParamTableDefaultsFromCache(IProject project) throws CoreException, IOException {
		InputStream remoteParamDefaultsTable = null;
		byte[] remoteId = projectPreferencesService.getRemoteIDByteArray(project);
		String deviceParamTableDefaultsId = coreCommService.getRemoteParamTableDefaultsIdentifier(project);
		String projectParamTableDefaultsId = projectPreferencesService.getParamTableDefaultsIdentifier(project);
		// With no device identifier, only the project's identifier is tried, and a cache miss
		// returns null without any download.
		if (deviceParamTableDefaultsId == null) {
			if (projectParamTableDefaultsId != null) {
				remoteParamDefaultsTable = getXmlParamDefaulsFileStream(projectParamTableDefaultsId);
			}
		} else {
			remoteParamDefaultsTable = getXmlParamDefaulsFileStream(deviceParamTableDefaultsId);
			// A cache miss for the device identifier falls through to a download.
			if (remoteParamDefaultsTable == null) {
				remoteParamDefaultsTable = fetchFromRemote(remoteId, deviceParamTableDefaultsId);
			}
		}
		return remoteParamDefaultsTable;
	}

	/**
	 * Synchronized and re-checks the cache first, so when two callers miss together, the second
	 * finds the file the first one wrote instead of downloading again.
	 */
	private synchronized InputStream fetchFromRemote(byte[] remoteId, String deviceParamTableDefaultsId)
			throws CoreException, IOException {
		InputStream remoteParamDefaultsTable = null;
		remoteParamDefaultsTable = getXmlParamDefaulsFileStream(deviceParamTableDefaultsId);
		if (remoteParamDefaultsTable == null) {
			// If the remote fetch reports failure, nothing is stored and null is returned.
			if (tempFolderService.getCompressedParamTableDefaultsFromRemote(remoteId)) {
				remoteParamDefaultsTable = tempFolderService.getCompressedParamTableDefaultsFromTemp();
				addElementToStore(deviceParamTableDefaultsId, remoteParamDefaultsTable);
				// Reopens the stored file, so the returned stream reads the cached copy and not
				// the temp-folder stream.
				remoteParamDefaultsTable = getXmlParamDefaulsFileStream(deviceParamTableDefaultsId);
			}
		}
		return remoteParamDefaultsTable;
	}

	private InputStream getXmlParamDefaulsFileStream(String deviceParamTableDefaultsId) {
		InputStream result = null;
		try {
			IFileStore xmlFile = getElementFromStore(deviceParamTableDefaultsId);
			// A missing entry or one that is a directory yields null.
			if (xmlFile.fetchInfo().exists() && !xmlFile.fetchInfo().isDirectory()) {
				result = xmlFile.openInputStream(EFS.NONE, getProgressMonitor());
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Stores the stream only if the identifier is not yet cached; failures are logged, not passed
	 * to the caller.
	 */
	public void pushElementToCache(String paramTableDefaultsId, InputStream dataStream) {
		try {
			pushElementToCacheIfMissing(paramTableDefaultsId, dataStream);
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
