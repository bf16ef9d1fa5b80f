/*
 * Declares how a project's object dictionary moves between a drive, local files and the parameter
 * table. It covers listing the available files and updating the dictionary from a drive by UUID or
 * from a file. It also covers uploading or saving the dictionary, extracting mappable or
 * initialized nodes, and cleaning up a database. Listeners for preference and property changes can
 * be added and removed per project.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IAbstractObjectDictionaryXMLNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

@SuppressWarnings("deprecation")
public interface IObjectDictionaryFilesService {

	List<IXmlCommonInterface> extractMappableNodesFromParamTable(IProject project) throws CoreException;

	String[] getListOfAvailableOdsysFiles(IProject project);

	/**
	 * Both update methods return a boolean and may also throw IOException, so a caller must handle
	 * both an unsuccessful result and an I/O failure.
	 */
	boolean updateObjectDictionaryFromDrive(IProject project, String uuid) throws IOException;

	boolean updateObjectDictionaryFromFile(IProject project, String object) throws IOException;

	boolean uploadOdsysToDrive(IProject project, String uuid);

	boolean saveOdsysToFile(IProject project);

	boolean getAllRemoteOdsysFiles(IProject project, String object);

	boolean targetFileExists(IProject project, String string);

	List<IAbstractObjectDictionaryXMLNode> extractInitializedNodesFromOdsys(IProject project, String uuid);

	List<IAbstractObjectDictionaryXMLNode> extractMappableNodesFromOdsys(IProject project, String uuid);

	/**
	 * Returns the remote identifier as raw bytes rather than as text.
	 */
	byte[] getRemoteID(IProject project);

	/**
	 * Each add method for listeners here has a remove counterpart that takes the same kinds of
	 * arguments.
	 */
	void addPreferenceChangeListener(IProject project, IEclipsePreferences.IPreferenceChangeListener projectManagement);

	void removePreferenceChangeListener(IProject project, IEclipsePreferences.IPreferenceChangeListener projectManagement);

	public boolean getEsiDataFromDrive(IProject project, String location, String targetFileName);

	void removePropertyChangeListener(IProject project, String deleteDriveFolder,
			PropertyChangeListener propertyChangeListener);

	void addPropertyChangeListener(IProject project, String deleteDriveFolder,
			PropertyChangeListener propertyChangeListener);

	boolean updateObjectDictionary(IProject project, String unzipObjectDictionary) throws IOException;

	void cleanupDatabase(IProject iProject);
}
