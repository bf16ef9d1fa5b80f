package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.DeviceCommunication.IFileDataUpdate;
import eu.veltanix.xltp.DeviceCommunication.IFileTransfer;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test fixture: the remote file system service of the device communication part (007), whose operations are
 * workspace jobs that cannot be made without the running Eclipse workspace. Each operation does what the job's
 * work does: it asks the file transfer service and waits for the end callback of the device.
 */
final class JoblessRemoteFSManager implements IRemoteFSManager {

	private final IFileTransfer fileTransfer;

	JoblessRemoteFSManager(IFileTransfer fileTransfer) {
		this.fileTransfer = fileTransfer;
	}

	/** the requester of one operation, as the jobs are */
	private static final class Operation implements IFileDataUpdate {
		/**
		 * Counted down once, by the end callback of the device.
		 */
		private final CountDownLatch end = new CountDownLatch(1);
		/**
		 * Volatile: written by the callback thread, read by the waiting thread.
		 */
		private volatile boolean completed;
		private volatile List<IRemoteFile> files;

		@Override
		public void SetOperationEnd(boolean completed, int result, String translatedResult) {
			this.completed = completed;
			end.countDown();
		}

		@Override
		public void setRemoteFileList(List<IRemoteFile> fileList) {
			files = fileList;
		}

		@Override
		public void setProgress(int currentProgress, int finalProgress) {
		}

		/** @return whether the operation started and completed */
		boolean completed(boolean started) {
			try {
				// An operation that did not start returns false at once; a timeout after 60 s also
				// returns false.
				return started && end.await(60, TimeUnit.SECONDS) && completed;
			} catch (InterruptedException e) {
				// Keeps the interrupt status for the caller.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	@Override
	public boolean getFileFromRemote(byte[] remoteId, String targetStore, String sourceFilePath, String targetFilePath) {
		Operation operation = new Operation();
		// The boolean from the transfer service tells whether the operation started.
		return operation.completed(fileTransfer.getRemoteFile(remoteId, targetStore, sourceFilePath, targetFilePath, operation));
	}

	@Override
	public boolean putFileToRemote(byte[] remoteId, String targetStore, String sourceFilePath, String targetFilePath,
			int fileAttributes) {
		Operation operation = new Operation();
		return operation.completed(fileTransfer.putFileToRemote(remoteId, targetStore, sourceFilePath, targetFilePath,
				fileAttributes, operation));
	}

	@Override
	public boolean deleteRemoteFile(byte[] remoteId, String targetStore, String targetFilePath) {
		Operation operation = new Operation();
		return operation.completed(fileTransfer.deleteRemoteFile(remoteId, targetStore, targetFilePath, operation));
	}

	@Override
	public List<IRemoteFile> getRemoteFileList(byte[] remoteId, String targetStore) {
		if (Arrays.equals(remoteId, new byte[16])) {
			return null;
		}
		Operation operation = new Operation();
		// The list only when the operation completed; null otherwise.
		return operation.completed(fileTransfer.getRemoteFileList(remoteId, targetStore, operation)) ? operation.files : null;
	}
}
