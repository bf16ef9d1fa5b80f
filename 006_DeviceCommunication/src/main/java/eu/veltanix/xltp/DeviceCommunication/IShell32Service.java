/*
 * Returns a documents folder path as a plain string.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface IShell32Service {
	String getDocumentsFolderPath();
}
