/*
 * Declares the remote device object dictionary controller: operations on Odsys files and database
 * objects, ESI data retrieval, remote ID lookup per project, and mappable dummy entries. Most of
 * its operations return void, and only a few return data, such as the context, file existence
 * checks, the remote ID bytes and the mappable elements.
 */
package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Remote Device Data controller
 */
public interface IRemoteDeviceObjectDictionaryController {

	/**
	 * Thread name and log messages; the closing message ends with "project " and a trailing space,
	 * so a project name can be appended.
	 */
	public final String REMOTE_CONTROLLER_THREAD_NAME = "Remote Device Object Dictionary Controller";
	public final String REMOTE_CONTROLLER_DISPOSING = "Disposing Remote Device Object Dictionary Controller";
	public final String REMOTE_CONTROLLER_CLOSING = "Closing Remote Device Object Dictionary Controller for project ";
	public final String REMOTE_CONTROLLER_THREAD_JOINED = "Remote Device Object Dictionary Controller Thread Joined";

	/**
	 * Controller management
	 */
	public Object getContext();

	/**
	 * Odsys functionalities
	 */
	public void getParamTableMappedObjects();

	public void updateOdsysFromFile();

	public void getOdsysMappedObjects();

	public void updateOdsysDatabaseObjects();

	public void getAvailableOdsysFiles();

	public void getRemoteOdsysFile();

	public void getAllRemoteOdsysFile();

	public void saveOdsysToFile();

	public void uploadToDrive();

	public void changeInputFile(String sourceFile);

	/**
	 * This overload takes no argument, while the next one names the target file explicitly.
	 */
	public boolean targetFileExists();
	
	public boolean targetFileExists(String targetFile);

	/**
	 * Takes the URL and the file name as two separate strings.
	 */
	public void getEsiData(String url, String file);

	/**
	 * Remote device ID retrieving functionality.
	 */
	public byte[] getRemoteId(IProject iProject);
	public List<IRemoteDeviceMappableElement> getDummyEntriesMappableElements();
}
