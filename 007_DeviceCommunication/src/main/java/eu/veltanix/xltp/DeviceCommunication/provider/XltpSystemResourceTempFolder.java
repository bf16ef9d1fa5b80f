/*
 * Moves a compressed system-resource archive between a project's remote target and a local cache
 * file. The two overrides give the inherited cache logic a root store under the TEMP directory and
 * the /Temp/SysRes store path. Every file access goes through the inherited getElementFromStore
 * with the name /sysres.tar.xz. Downloads and uploads go through remoteFSManager, keyed by the
 * remote id that the project preferences give for the project. Uploading from a stream first
 * deletes and rewrites the cache file inside a monitor callback, then pushes it; its result is
 * kept in a field shared by all callers of this instance.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IXltpSystemResourceTempFolder;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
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
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpSystemResourceTempFolder extends AbstractCacheManager implements IXltpSystemResourceTempFolder
{
	private final String tempStorePath = "/Temp/SysRes";
	private final String compressedSysresFileName = "sysres.tar.xz";
	/**
	 * Name of the remote store the archive is read from and written to; the delete before an
	 * upload names the same store as a literal.
	 */
	private final String compressedSysresTargetStore = "virt";
	/**
	 * Passed unchanged as the attribute argument of every upload.
	 */
	private final int compressedSysresFileAttributes = 0x31;

	private IRemoteFSManager remoteFSManager;
	private IXltpProjectPreferences projectPreferencesService;

	@Reference
	public synchronized void setRemoteFSManager(IRemoteFSManager service) {
		this.remoteFSManager = service;
	}
	public synchronized void unsetRemoteFSManager(IRemoteFSManager service) {
		if (this.remoteFSManager == service) {
			this.remoteFSManager = null;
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

	@Override
	protected IFileStore getNewCacheRootStore() {
		// If TEMP is unset, getenv gives null and the string concatenation turns it into the text
		// null at the start of a relative path.
		String cacheRootPath = System.getenv ("TEMP");
		cacheRootPath = cacheRootPath + "/Phase Motion Control";
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(cacheRootPath);
		return targetDisc.getStore(path);
	}

	@Override
	protected String getStorePath()
	{
		return tempStorePath;
	}

	/**
	 * Builds the archive name relative to the store: "/" plus "sysres.tar.xz" gives
	 * "/sysres.tar.xz".
	 */
	private String getTempFileName()
	{
		String folderName = "/";
		return folderName + compressedSysresFileName;
	}

	@Override
	public boolean getSysresFromRemote(IProject project)
	{
		// Stays false if the preferences lookup, the store lookup or the transfer throws;
		// otherwise it is whatever getFileFromRemote reports.
		boolean result = false;
		try
		{
			byte[] remoteId = projectPreferencesService.getRemoteIDByteArray(project);
			IFileStore targetFile = getElementFromStore(getTempFileName());
			// The remote manager is handed a plain absolute file path, so the store's URI is
			// turned into a File path first.
			String targetFullPath = new File(targetFile.toURI()).getAbsolutePath();
			result = remoteFSManager.getFileFromRemote(remoteId, compressedSysresTargetStore, compressedSysresFileName, targetFullPath);
			// Logged after the transfer with the remote id in hex, so it appears whenever no
			// exception was thrown, even if the transfer returned false.
			Logger.getGlobal().info(DatatypeConverter.printHexBinary(remoteId) + ": getting System resources");
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public InputStream getSysresFromTemp(IProject project)
	{
		InputStream result = null;
		try
		{
			// The caller owns and must close the returned stream; null means the file could not be
			// opened, and the error has already been logged.
			result = getElementFromStore(getTempFileName()).openInputStream(EFS.NONE, new NullProgressMonitor());
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	public boolean putSysresToRemote(IProject project)
	{
		boolean result = false;
		try
		{
			byte[] remoteId = projectPreferencesService.getRemoteIDByteArray(project);
			// The remote copy is removed before the local archive's existence is checked, so a
			// missing cache file leaves the remote without an archive and returns false.
			remoteFSManager.deleteRemoteFile(remoteId, "virt", compressedSysresFileName);
			IFileStore paramFile = getElementFromStore(getTempFileName());
			if (paramFile.fetchInfo().exists() )
			{
				// Here the local file is passed as a URI string, not as the absolute path used for
				// downloads.
				result = remoteFSManager.putFileToRemote(remoteId, compressedSysresTargetStore, paramFile.toURI().toString(), compressedSysresFileName, compressedSysresFileAttributes);
			}
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Written by the monitor callback below and read after delete returns.
	 */
	boolean finalResult = false;

	public boolean putSysresToRemote(IProject project, InputStream compressedParamTableStream)
	{
		try
		{
			// Reset so that a result left by an earlier call is not returned if this call fails or
			// the callback never runs.
			finalResult = false;

			// workaround to delete old cache files
			final IFileStore targetFile = getElementFromStore(getTempFileName());
			// The write and upload live in done(), so they run only when delete invokes done() on
			// this monitor; otherwise finalResult stays false.
			IProgressMonitor monitor = new NullProgressMonitor() {
				@Override
				public void done()
				{
					OutputStream target;
					try
					{
						// Opening without the append flag replaces the cache file's contents; the
						// source stream is copied in full but not closed here.
						target = targetFile.openOutputStream(EFS.NONE, null);
						IOUtils.copy(compressedParamTableStream, target);
						target.flush();
						target.close();
						// The single-argument overload deletes the remote copy and uploads the
						// file just written.
						finalResult = putSysresToRemote(project);
					}
					catch (CoreException | IOException e)
					{
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
					}
				}
			};
			targetFile.delete(EFS.NONE, monitor);
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		// Returns what done() stored, or false if the delete threw before done() ran.
		return finalResult;
	}
}
