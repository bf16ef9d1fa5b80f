package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IFileDataUpdate;
import eu.veltanix.xltp.DeviceCommunication.IFileTransfer;
import eu.veltanix.xltp.DeviceCommunication.IXltpCommunicationServer;
import eu.veltanix.xltp.DeviceCommunication.provider.IFileTransferManager;
import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolFileServerWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class FileTransferProvider implements IFileTransfer, IFileTransferManager {

	private IXltpCommunicationServer commServerService;

	@Reference
	public synchronized void setCommunicationServerService(IXltpCommunicationServer service) {
		this.commServerService = service;

		// Make sure that the communication server will be correctly
		// initialized
		this.commServerService.startXltpConnServer();
	}

	public synchronized void unsetCommunicationServerService(IXltpCommunicationServer service) {
		if (this.commServerService == service) {
			this.commServerService = null;
		}
	}

	/**
	 * Force the calling thread to wait until no other operation
	 * on the remote file (up/down/list) is running
	 */
	private void waitForRunningOperation() {
		try {
			synchronized (this.fileOperationSemaphore) {
				while (this.isFileOperationRunning) {
					this.fileOperationSemaphore.wait();
				}

				this.isFileOperationRunning = true;
			}
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);

			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public void notifyOperationEnd() {

		synchronized (this.fileOperationSemaphore) {
			this.isFileOperationRunning = false;
			this.fileOperationSemaphore.notify();
		}
	}

	@Override
	public IFileDataUpdate getRequester() {
		return currentRequester;
	}

	/**
	 * Monitor used with wait/notify to allow only one operation
	 * running on the remote filesystem
	 */
	private Object fileOperationSemaphore = new Object();

	/**
	 * Signal a "long" operation is running on remote system
	 */
	private boolean isFileOperationRunning = false;

	/**
	 * Contains the reference to the handler for the requested operation or null
	 * if none is available
	 */
	IFileDataUpdate currentRequester;

	/**
	 * Contains the reference to the the native wrapper
	 */
	private ProtocolFileServerWrapper nativeWrapper;

	@Activate
	public void activate() {

		// Create and load the JNI wrapper
		nativeWrapper = new ProtocolFileServerWrapper();
		nativeWrapper.loadDll();
	}

	@Deactivate
	public void deactivate() {

		// Release the JNI wrapper
		Logger.getGlobal().warning("Finalize ProtocolParam");
		nativeWrapper = null;
	}

	@Override
	public synchronized boolean getRemoteFileList(byte[] remoteId, String targetStore, IFileDataUpdate requester) {

		// Force a wait condition until the current and related operation is
		// running
		waitForRunningOperation();

		// Store the reference to the requester
		currentRequester = requester;
		boolean result = false;

		try {
			// Call the JNI wrapper to get the file list from the remote
			// device
			result = this.nativeWrapper.getFileListFromRemote(remoteId, targetStore, "");
		} catch (WrapperException e) {
			String message = e.getMessage() + " getting remote file list on device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());

			Logger.getGlobal().warning(message); // Store the error message on system logger
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage()); // Store on system logger
		} finally {
			// Release the operation
			if (!result) {
				this.notifyOperationEnd();
			}
		}
		return result;
	}

	@Override
	public synchronized boolean getRemoteFile(byte[] remoteId, String targetStore, String sourceFilePath,
			String targetFilePath, IFileDataUpdate requester) {
		// Force a wait condition until the current and related operation is
		// running
		waitForRunningOperation();

		// Store the reference to the requester
		currentRequester = requester;
		boolean result = false;

		try {
			// Call the JNI wrapper to get the file from the specified remote
			// device
			result = this.nativeWrapper.getFileFromRemote(remoteId, targetStore, sourceFilePath, targetFilePath);
		} catch (WrapperException e) {
			String message = e.getMessage() + " getting file on remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());

			Logger.getGlobal().warning(message); // Store the error message on system logger
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		} finally {
			// Release the operation
			if (!result) {
				this.notifyOperationEnd();
			}
		}
		return result;
	}

	@Override
	public synchronized boolean putFileToRemote(byte[] remoteId, String targetStore, String sourceFilePath,
			String targetFilePath, int fileAttributes, IFileDataUpdate requester) {
		// Force a wait condition until the current and related operation is
		// running
		waitForRunningOperation();

		// Store the reference to the requester
		currentRequester = requester;
		boolean result = false;

		try {
			// Call the JNI wrapper to put the file on the specified remote
			// device
			result = this.nativeWrapper.putFileToRemote(remoteId, targetStore, sourceFilePath, targetFilePath,
					fileAttributes);
		} catch (WrapperException e) {
			String message = e.getMessage() + " unregistering remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());

			Logger.getGlobal().warning(message); // Store the error message on system logger
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		} finally {
			// Release the operation
			if (!result) {
				this.notifyOperationEnd();
			}
		}
		return result;
	}

	@Override
	public synchronized boolean deleteRemoteFile(byte[] remoteId, String targetStore, String fileName,
			IFileDataUpdate requester) {
		// Force a wait condition until the current and related operation is
		// running
		waitForRunningOperation();

		// Store the reference to the requester
		currentRequester = requester;
		boolean result = false;

		try {
			// Call the JNI wrapper to delete the file on the specified remote
			// device
			result = this.nativeWrapper.deleteFileFromRemote(remoteId, targetStore, fileName);
		} catch (WrapperException e) {
			String message = e.getMessage() + " unregistering remote device "
					+ DatatypeConverter.printHexBinary(e.getRemoteId());

			Logger.getGlobal().warning(message); // Store the error message on system logger
		} catch (Exception e) {
			Logger.getGlobal().warning(e.getMessage());
		} finally {
			// Release the operation
			if (!result) {
				this.notifyOperationEnd();
			}
		}
		return result;
	}
}
