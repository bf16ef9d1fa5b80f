package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IObjectDictionaryService;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;
import eu.veltanix.xltp.DeviceCommunication.provider.AbstractCacheManager;
import eu.veltanix.xltp.DeviceCommunication.provider.ObjDictEncoderWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class ObjectDictionaryService extends AbstractCacheManager implements IObjectDictionaryService {

	/**
	 * Contains the extension of files for objects dictionaries
	 */
	private final String odsysExtension = ".odsys";

	/**
	 * Contains the reference to the the native wrapper
	 */
	private ObjDictEncoderWrapper encoderWrapper;

	/**
	 * Contains the temporary path for to the plugin store
	 */
	private final String tempStorePath = "/TempObjDict";

	@Override
	protected String getStorePath() {
		return tempStorePath;
	}

	/**
	 * Contains the reference to the remote communication file system service
	 */
	private IRemoteFSManager remoteFSManager;

	@Reference
	public synchronized void setRemoteFSService(IRemoteFSManager service) {
		this.remoteFSManager = service;
	}

	public synchronized void unsetRemoteFSService(IRemoteFSManager service) {
		if (this.remoteFSManager == service) {
			this.remoteFSManager = null;
		}
	}

	@Activate
	public synchronized void activate() {

		// Create and load the JNI wrapper
		this.encoderWrapper = new ObjDictEncoderWrapper();
		this.encoderWrapper.loadDll();
	}

	@Deactivate
	public synchronized void deactivate() {

		try {
			// Release the JNI wrapper
			encoderWrapper = null;

			// Remove the temporary folder of the current store
			try {
				IFileStore objDictDataFolder = getElementFromStore(".");

				if (objDictDataFolder.fetchInfo().exists()) {
					synchronized (objDictDataFolder) {

						for (IFileStore item : objDictDataFolder.childStores(EFS.NONE, null)) {
							item.delete(EFS.NONE, null);
						}

						objDictDataFolder.delete(EFS.NONE, null);
					}
				}
			} catch (CoreException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);

				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		} catch (Throwable e) {

			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);

			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}

	}

	/**
	 * Build and provide a store on the the target system where to place all file
	 * copies required by the plugin when it is active
	 * 
	 * @return the file store used to host all plugin files
	 */
	@Override
	protected IFileStore getNewCacheRootStore() {

		// Build the path for the root of the cache system
		String cacheRootPath = System.getenv("TEMP");
		cacheRootPath += "/Example Vendor";

		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(cacheRootPath);

		return targetDisc.getStore(path);
	}

	public InputStream getObjDictFromDrive(byte[] remoteId, String fileName) {
		return getXmlObjDict(remoteId, fileName);
	}

	/**
	 * Get from remote controller an XML encoded dictionary
	 * 
	 * @param remoteId
	 *            is the identifier of target remote controller
	 * @param fileName
	 *            is the dictionary file to be returned
	 * @return an input stream with the dictionary data
	 */
	private InputStream getXmlObjDict(byte[] remoteId, String fileName) {

		InputStream result = null;
		IFileStore objDataDataFolder = null;
		byte[] xmlBuffer = null;

		try {
			// Get the current drive dedicated to the devices
			objDataDataFolder = getElementFromStore(DatatypeConverter.printHexBinary(remoteId));

			if (!objDataDataFolder.fetchInfo().exists()) {
				objDataDataFolder.mkdir(EFS.NONE, null);
			}

			// Get the file on drive
			IFileStore targetStore = objDataDataFolder.getChild(fileName);
			String targetFullPath = new File(targetStore.toURI()).getAbsolutePath();

			boolean download = remoteFSManager.getFileFromRemote(remoteId, "root", fileName, targetFullPath);

			Logger.getGlobal().info(
					DatatypeConverter.printHexBinary(remoteId) + ": getting Object Dictionary file " + fileName);

			if (download) {
				// Get the file from drive and send it back
				InputStream encodedStream = targetStore.openInputStream(EFS.NONE, null);
				xmlBuffer = this.encoderWrapper.decodeXMLData(encodedStream.readAllBytes());
				encodedStream.close();

				result = (xmlBuffer != null) ? new ByteArrayInputStream(xmlBuffer) : null;
			}

			// Eliminate temporary folder
			if (objDataDataFolder != null && objDataDataFolder.fetchInfo().exists()) {
				objDataDataFolder.delete(EFS.NONE, null);
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);

			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		} catch (WrapperException e) {
			Logger.getGlobal().severe("Exception in " + e.getSourceExceptionLibrary() + ". Message is: " + e.getMessage());
		} catch (Exception e) {
			Logger.getGlobal().severe("Unexpected exception. Message is: " + e.getMessage());
		}

		return result;
	}

	public boolean putObjDictToDrive(byte[] remoteId, InputStream xmlDictObjectStream, String fileName) {
		return putXmlObjDict(remoteId, xmlDictObjectStream, fileName);
	}

	/**
	 * Put to remote controller an XML encoded dictionary
	 * 
	 * @param remoteId
	 *            is the identifier of target remote controller
	 * @param xmlDictObjectStream
	 *            is the XML dictionary data to be encoded and sent
	 * @param fileName
	 *            is the target dictionary file on the remote controller
	 * @return true if the upload succeeded
	 */
	private boolean putXmlObjDict(byte[] remoteId, InputStream xmlDictObjectStream, String fileName) {

		boolean upload = false;
		IFileStore objDataDataFolder = null;
		byte[] xmlBuffer = null;

		try {
			// Get the current drive dedicated to the devices
			objDataDataFolder = getElementFromStore(DatatypeConverter.printHexBinary(remoteId));

			if (!objDataDataFolder.fetchInfo().exists()) {
				objDataDataFolder.mkdir(EFS.NONE, null);
			}

			// Encode the passed XML data
			xmlBuffer = encoderWrapper.encodeXMLData(xmlDictObjectStream.readAllBytes());
			xmlDictObjectStream.close();

			IFileStore targetStore = objDataDataFolder.getChild("tmpEncodedData");
			InputStream sourceStream = new ByteArrayInputStream(xmlBuffer);
			OutputStream targetStream = targetStore.openOutputStream(EFS.NONE, null);

			IOUtils.copy(sourceStream, targetStream);

			sourceStream.close();
			targetStream.close();

			String sourceFilePath = new File(targetStore.toURI()).getAbsolutePath();

			// Delete the existing remote file
			remoteFSManager.deleteRemoteFile(remoteId, "root", fileName);

			// Put the encoded data on remote XLTP controller
			upload = remoteFSManager.putFileToRemote(remoteId, "root", sourceFilePath, fileName, 0);

			Logger.getGlobal().info(
					DatatypeConverter.printHexBinary(remoteId) + ": putting Object Dictionary file " + fileName);

			if (objDataDataFolder != null && objDataDataFolder.fetchInfo().exists()) {
				objDataDataFolder.delete(EFS.NONE, null);
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);

			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		} catch (WrapperException e) {
			Logger.getGlobal().severe("Exception in " + e.getSourceExceptionLibrary() + ". Message is: " + e.getMessage());
		} catch (Exception e) {
			Logger.getGlobal().severe("Unexpected exception. Message is: " + e.getMessage());
		}

		return upload;
	}

	public List<String> getListOfAvailableOdsysFiles(byte[] remoteId) {

		List<String> result = new ArrayList<>();
		List<IRemoteFile> filesOnRemote = remoteFSManager.getRemoteFileList(remoteId, "root");

		if (filesOnRemote != null) {
			for (IRemoteFile item : filesOnRemote) {
				if (item.getFileName().endsWith(odsysExtension)) {
					result.add(item.getFileName());
				}
			}
		} else {
			return result;
		}

		return result;
	}

	public InputStream getEsiDataFromDrive(byte[] remoteId, String source) {

		InputStream result = null;
		IFileStore objDataDataFolder = null;

		try {
			// Get the current drive dedicated to the devices
			objDataDataFolder = getElementFromStore(DatatypeConverter.printHexBinary(remoteId));

			if (!objDataDataFolder.fetchInfo().exists()) {
				objDataDataFolder.mkdir(EFS.NONE, null);
			}

			// Get the file on drive
			IFileStore targetStore = objDataDataFolder.getChild(source);
			String targetFullPath = new File(targetStore.toURI()).getAbsolutePath();

			boolean download = remoteFSManager.getFileFromRemote(remoteId, "virt", source, targetFullPath);

			Logger.getGlobal()
					.info(DatatypeConverter.printHexBinary(remoteId) + ": getting Esi data file " + source);

			if (download) {
				result = targetStore.openInputStream(EFS.NONE, null);
			}

		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);

			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		} catch (Exception e) {
			Logger.getGlobal().severe("Unexpected exception. Message is: " + e.getMessage());
		}

		return result;
	}

}
