/*
 * Describes a remote file by its attributes, size and name.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface IRemoteFile {
	public int getFileAttributes();
	public int getFileSize();
	public String getFileName();
}
