/*
 * Keeps the device's compressed parameter table and its defaults file in a local temp cache folder
 * and moves them between that cache and a remote device. The cache root and subfolder are supplied
 * to the inherited cache manager, which resolves file names to local stores through
 * getElementFromStore. Download methods fetch a remote file into the cache, read methods open the
 * cached copy as a stream, and upload methods push the cached table back. The stream overload
 * first writes the given data into the cache. Each transfer or read method logs failures and
 * returns false or null instead of throwing.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IXltpParamTableTempFolder;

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
public class XltpParamTableTempFolder extends AbstractCacheManager implements IXltpParamTableTempFolder
{

	private final String tempStorePath = "/Temp";
	private final String compressedParamTableFileName = "appParam.xml.xz";
	private final String compressedParamTableDefaultsFileName = "core.def.bin";
	private final String compressedParamTableDefaultsTargetStore = "virt";
	private final String compressedParamTableTargetStore = "virt";
	/**
	 * File attribute value passed unchanged to the remote upload.
	 */
	private final int compressedParamTableFileAttributes = 0x31;

	private IRemoteFSManager remoteFSManager;

	@Reference
	public synchronized void setRemoteFSManager(IRemoteFSManager service) {
		this.remoteFSManager = service;
	}
	/**
	 * Clears the reference only when the departing service is the one held, so unbinding an old
	 * instance after a new one was bound keeps the new one.
	 */
	public synchronized void unsetRemoteFSManager(IRemoteFSManager service) {
		if (this.remoteFSManager == service) {
			this.remoteFSManager = null;
		}
	}

	@Override
	protected IFileStore getNewCacheRootStore() {
		// Cache root is the TEMP environment folder plus a fixed subfolder, opened through the
		// local EFS file system.
		String cacheRootPath = System.getenv ("TEMP");
		cacheRootPath = cacheRootPath + "/Phase Motion Control";
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(cacheRootPath);
		return targetDisc.getStore(path);
	}

	@Override
	protected String getStorePath() {
		return tempStorePath;
	}

	public boolean getCompressedParamTableFromRemote(byte [] remoteId) {
		boolean result = false;
		try
		{
			IFileStore targetFile = getElementFromStore(compressedParamTableFileName);
			// The remote manager receives a plain absolute OS path built from the store's file
			// URI.
			String targetFullPath = new File(targetFile.toURI()).getAbsolutePath();
			result = remoteFSManager.getFileFromRemote(remoteId, compressedParamTableTargetStore, compressedParamTableFileName, targetFullPath);
			// Logged after the request, whatever its result.
			Logger.getGlobal().info(DatatypeConverter.printHexBinary(remoteId) + ": getting compressed param table");
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	public InputStream getCompressedParamTableFromTemp() {
		InputStream result = null;
		try
		{
			// The caller owns the returned stream and must close it; null means the cached file
			// could not be opened.
			result = getElementFromStore(compressedParamTableFileName).openInputStream(EFS.NONE, new NullProgressMonitor());
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	public boolean putCompressedParamTableToRemote(byte [] remoteId) {
		boolean result = false;
		try
		{
			// Any existing copy in the root store is removed first, and the result of that delete
			// is not checked; the upload then goes to the store named by
			// compressedParamTableTargetStore.
			remoteFSManager.deleteRemoteFile(remoteId, "root", compressedParamTableFileName);
			IFileStore paramFile = getElementFromStore(compressedParamTableFileName);
			// Without a cached file nothing is uploaded and false is returned.
			if (paramFile.fetchInfo().exists() )
			{
				// Unlike the download, the source is passed as a URI string rather than an OS
				// path.
				result = remoteFSManager.putFileToRemote(remoteId, compressedParamTableTargetStore, paramFile.toURI().toString(), compressedParamTableFileName, compressedParamTableFileAttributes);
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
	 * Kept as a field because the anonymous monitor below assigns it, and captured locals must be
	 * effectively final; it is reset at the start of each call.
	 */
	boolean finalResult = false;
	public boolean putCompressedParamTableToRemote(byte [] remoteId, InputStream compressedParamTableStream) {
		try
		{
			finalResult = false;
			// workaround to delete old cache files
			final IFileStore targetFile = getElementFromStore(compressedParamTableFileName);
			// Writing the new data and uploading both happen inside this monitor's done hook, so
			// they run only if delete calls done on it; if it does not, the method returns false.
			IProgressMonitor monitor = new NullProgressMonitor() {
				@Override
				public void done()
				{
					OutputStream target;
					try
					{
						target = targetFile.openOutputStream(EFS.NONE, null);
						// The target stream is closed here, but compressedParamTableStream is left
						// open for the caller.
						IOUtils.copy(compressedParamTableStream, target);
						target.flush();
						target.close();
						// Delegates to the single-argument overload, which deletes the remote copy
						// and uploads the freshly written cache file.
						finalResult = putCompressedParamTableToRemote(remoteId);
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
		return finalResult;
	}

	/**
	 * Same flow as getCompressedParamTableFromRemote, but for the defaults file.
	 */
	public boolean getCompressedParamTableDefaultsFromRemote(byte [] remoteId) {
		boolean result = false;
		try
		{
			IFileStore targetFile = getElementFromStore(compressedParamTableDefaultsFileName);
			String targetFullPath = new File(targetFile.toURI()).getAbsolutePath();
			result = remoteFSManager.getFileFromRemote(remoteId, compressedParamTableDefaultsTargetStore, compressedParamTableDefaultsFileName, targetFullPath);
			Logger.getGlobal().info(DatatypeConverter.printHexBinary(remoteId) + ": getting defaults");
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	public InputStream getCompressedParamTableDefaultsFromTemp() {
		InputStream result = null;
		try
		{
			result = getElementFromStore(compressedParamTableDefaultsFileName).openInputStream(EFS.NONE, new NullProgressMonitor());
		}
		catch (CoreException|IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}
}
