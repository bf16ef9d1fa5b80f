/*
 * Reads and writes object dictionary data on a drive addressed by handle bytes, lists available
 * files by name, and reads ESI data as a stream.
 */
package eu.veltanix.xltp.DeviceCommunication;

import java.io.InputStream;
import java.util.List;

public interface IObjectDictionaryService {
	public InputStream getObjDictFromDrive(byte[] remoteHandle, String filePathCxc);
	public List<String> getListOfAvailableOdsysFiles(byte[] remoteHandle);
	public boolean putObjDictToDrive(byte[] remoteHandle, InputStream valuesStream, String filePath);
	public InputStream getEsiDataFromDrive(byte[] remoteHandle, String filePathCxc);
}
