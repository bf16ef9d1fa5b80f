package eu.veltanix.xltp.DeviceCommunication;

public interface IFileTransfer {
	/**
	 * Get the list of files on remote file system.
	 * 
	 * @param path - path seperated by slashes (e.g. dir1/dir2/dir3)
	 * @param dataUpdate - callback interface used by monitor in GUI
	 * @return - true if operation was started 
	 * (aborted by user or succeeded otherwise return false) 
	 */
	public boolean getRemoteFileList(byte[] remoteDevice, String path, IFileDataUpdate dataUpdate);
	
	/**
	 * Get file from remote system and store it on a local file system.
	 * 
	 *  @param sourcePathAndFile - name of source file on a remote device
	 *  @param destinationPath - path to a local directory
	 *  @param destinationFilename - name of destination file on a local drive
	 *  @param dataUpdate - callback interface used by monitor in GUI
	 *  @return - true if operation was started 
	 * (aborted by user or succeeded otherwise return false) 
	 */
	public boolean getRemoteFile(byte[] remoteDevice, String sourcePathAndFile,
			String destinationPath, String destinationFilename, IFileDataUpdate dataUpdate);

	/**
	 * Put local file to remote file system.
	 *  
	 *  @param sourceFolderPath - path to the local directory
	 *  @param sourceFilename - name of the file stored on local drive
	 *  @param destinationFilename - name of file on remote system drive
	 * @return - true if operation was started 
	 * (aborted by user or succeeded otherwise return false) 
	 */
	public boolean putFileToRemote(
			byte[] remoteDevice,
			String sourceFolderPath,
			String sourceFilename,
			String destinationFilename,
			int fileAttributes,
			IFileDataUpdate dataUpdate);
	
	/**
	 * Remove file from remote location.
	 * 
	 *  @param filename - name of file on remote system drive
	 * @return - true if operation was started 
	 * (aborted by user or succeeded otherwise return false) 
	 */
	public boolean deleteRemoteFile(byte[] remoteDevice, String path,
			String filename, IFileDataUpdate dataUpdate);

}
