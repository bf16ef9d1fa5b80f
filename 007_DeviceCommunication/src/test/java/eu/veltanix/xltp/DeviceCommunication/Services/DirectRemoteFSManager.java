/*
 * Performs remote file system operations synchronously: it calls the file transfer service and
 * blocks on a per-call Requester until the end callback arrives. Each boolean method returns true
 * only when the transfer started, ended within 30 seconds and reported completion; only in that
 * case is the file list returned.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IFileDataUpdate;
import eu.veltanix.xltp.DeviceCommunication.IFileTransfer;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does what {@link RemoteFSManager} does without its workspace jobs, which cannot be made without a running
 * Eclipse workspace: each operation goes to the file transfer service and waits for the end callback, as the
 * RemoteFile*Thread jobs do.
 */
public class DirectRemoteFSManager implements IRemoteFSManager {

	private final IFileTransfer fileTransfer;

	public DirectRemoteFSManager(IFileTransfer fileTransfer) {
		this.fileTransfer = fileTransfer;
	}

	@Override
	public boolean getFileFromRemote(byte[] remoteId, String targetStore, String sourceFilePath, String targetFilePath) {
		Requester requester = new Requester();
		// The transfer's return value says whether it started; when it is false, the latch is not
		// waited on.
		return requester.await(fileTransfer.getRemoteFile(remoteId, targetStore, sourceFilePath, targetFilePath, requester));
	}

	@Override
	public boolean putFileToRemote(byte[] remoteId, String targetStore, String sourceFilePath, String targetFilePath,
			int fileAttributes) {
		Requester requester = new Requester();
		return requester.await(fileTransfer.putFileToRemote(remoteId, targetStore, sourceFilePath, targetFilePath,
				fileAttributes, requester));
	}

	@Override
	public boolean deleteRemoteFile(byte[] remoteId, String targetStore, String targetFilePath) {
		Requester requester = new Requester();
		return requester.await(fileTransfer.deleteRemoteFile(remoteId, targetStore, targetFilePath, requester));
	}

	@Override
	public List<IRemoteFile> getRemoteFileList(byte[] remoteId, String targetStore) {
		// A remote id of sixteen zero bytes gives null at once, without a transfer.
		if (Arrays.equals(remoteId, new byte[16])) {
			return null;
		}
		Requester requester = new Requester();
		// The list is the one last set by setRemoteFileList, so if none was set, null is returned
		// even on success.
		return requester.await(fileTransfer.getRemoteFileList(remoteId, targetStore, requester)) ? requester.files : null;
	}

	private static class Requester implements IFileDataUpdate {

		private final CountDownLatch end = new CountDownLatch(1);
		private volatile boolean status;
		private volatile List<IRemoteFile> files;

		@Override
		public void SetOperationEnd(boolean completed, int result, String translatedResult) {
			// status is written before countDown, so an await released by the latch reads the
			// final result.
			status = completed;
			end.countDown();
		}

		@Override
		public void setRemoteFileList(List<IRemoteFile> fileList) {
			files = fileList;
		}

		@Override
		public void setProgress(int currentProgress, int finalProgress) {
		}

		boolean await(boolean started) {
			try {
				// A timeout and an end reported as not completed both give false.
				return started && end.await(30, TimeUnit.SECONDS) && status;
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and reports failure.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
