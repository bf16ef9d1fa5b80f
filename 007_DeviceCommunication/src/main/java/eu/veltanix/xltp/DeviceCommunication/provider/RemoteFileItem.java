/*
 * Holds the name, size and attributes of one remote file as reported by the file-server callbacks;
 * the values are set in the constructor and only read afterwards.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;

public class RemoteFileItem implements IRemoteFile {

	private String fileName;
	private int fileSize;
	private int fileAttributes;
	
	public RemoteFileItem(String name, int size, int attributes)
	{
		this.fileName = name;
		this.fileSize = size;
		this.fileAttributes = attributes;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getFileAttributes() {
		return fileAttributes;
	}

}
