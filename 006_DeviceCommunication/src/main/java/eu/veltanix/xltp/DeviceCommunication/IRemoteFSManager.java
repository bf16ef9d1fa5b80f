package eu.veltanix.xltp.DeviceCommunication;

import java.util.List;

public interface IRemoteFSManager {
	/**
	 * Call Asynchronous Operation Manager to perform operation:
	 * AOM internally should deal with Cancel operation etc.
	 * AOM internally will call "setStatus" function in remote object
	 * to pass the result back
	 */
	public boolean getFileFromRemote(byte[] remoteDevice, String filePathName,
			String destinationPath, String destinationFilename);
	public boolean putFileToRemote(
			byte[] remoteDevice,
			String sourcePath,
			String sourceFilename,
			String destinationFilename,
			int fileAttributes);
	public boolean deleteRemoteFile(byte[] remoteDevice, String path, String fileName);
	public List<IRemoteFile> getRemoteFileList(byte[] remoteDevice, String filePath);
}
