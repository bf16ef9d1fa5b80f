/*
 * Keeps object dictionary data for Eclipse projects in an in-memory cache keyed by project and
 * file name. Each dictionary is loaded from a file in the project's .odsysData folder or from the
 * remote drive, and can be written back to either place. Roots enter the cache through
 * updateObjectDictionaryFromDrive or updateObjectDictionaryFromFile; the extraction, upload, save
 * and listener methods then read from it, while retrieveRootNodeFromMap tries the cache, then the
 * local file, then the drive. Every drive call first reads the project's remote ID from the
 * preferences service. The container injects the collaborating services through the set/unset
 * pairs, and cleanupDatabase drops a project's cached data.
 */
package eu.veltanix.xltp.Project.XLTPNature.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IAbstractObjectDictionaryXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryXMLManager;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryModelVisitor;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.DeviceCommunication.IObjectDictionaryService;
import eu.veltanix.xltp.Project.IObjectDictionaryFilesService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.IXltpXZUtils;
import eu.veltanix.xltp.Project.XLTPNature.ParamTable.IXltpParamTableXMLFile;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class ObjectDictionaryFilesService implements IObjectDictionaryFilesService {
	/**
	 * Folder, relative to the project root, that holds the local copies of dictionary files; every
	 * local read, write, listing and existence check resolves files inside it.
	 */
	private final String odsysFolderPath = ".odsysData";
	private IXltpParamTableXMLFile paramTableXMLFileService;
	/**
	 * Cache of parsed dictionary roots: the outer key is the project, the inner key the file name.
	 * insertDataIntoMap adds entries and replaces them when the same name is loaded again, and
	 * only cleanupDatabase removes them, one project at a time. saveOdsysToFile,
	 * uploadOdsysToDrive and the listener methods see only what is already here.
	 */
	private Map<IProject, Map<String, IObjectDictionaryRootXMLNode>> objectDictionaryDataMap = new HashMap<>();
	private IXltpXMLVisitorsService xltpXmlVisitorService;
	private IXltpXMLManager xltpXmlManager;
	private IObjectDictionaryService objectDictionaryService;
	private IObjectDictionaryXMLManager objectDictionaryXmlManager;
	private IXltpProjectPreferences projectPreferencesService;
	private IObjectDictionaryXMLVisitorsService objectDictionaryVisitorService;
	private IXltpXZUtils xzUtilsService;

	@Activate
	public synchronized void activate() {

	}

	@Deactivate
	public synchronized void deactivate() {

	}

	// --------------------------------------------------------------------
	// ----- DS dependency setters and unsetters --------------------------
	// --------------------------------------------------------------------

	@Reference
	public synchronized void setParamTableXMLFileService(IXltpParamTableXMLFile service) {
		this.paramTableXMLFileService = service;
	}

	public synchronized void unsetParamTableXMLFileService(IXltpParamTableXMLFile service) {
		// The field is cleared only while it still holds the departing instance, so a newer
		// service bound before the old one is released stays in place; the other unset methods
		// follow the same rule.
		if (this.paramTableXMLFileService == service) {
			this.paramTableXMLFileService = null;
		}
	}

	@Reference
	public synchronized void setVisitorService(IXltpXMLVisitorsService service) {
		this.xltpXmlVisitorService = service;
	}

	public synchronized void unsetVisitorService(IXltpXMLVisitorsService service) {
		if (this.xltpXmlVisitorService == service) {
			this.xltpXmlVisitorService = null;
		}
	}

	@Reference
	public synchronized void setXltpXmlManager(IXltpXMLManager service) {
		this.xltpXmlManager = service;
	}

	public synchronized void unsetXltpXmlManager(IXltpXMLManager service) {
		if (this.xltpXmlManager == service) {
			this.xltpXmlManager = null;
		}
	}

	@Reference
	public synchronized void setObjectDictionaryService(IObjectDictionaryService service) {
		this.objectDictionaryService = service;
	}

	public synchronized void unsetObjectDictionaryService(IObjectDictionaryService service) {
		if (this.objectDictionaryService == service) {
			this.objectDictionaryService = null;
		}
	}

	@Reference
	public synchronized void setObjectDictionaryXmlManager(IObjectDictionaryXMLManager service) {
		this.objectDictionaryXmlManager = service;
	}

	public synchronized void unsetObjectDictionaryXmlManager(IObjectDictionaryXMLManager service) {
		if (this.objectDictionaryXmlManager == service) {
			this.objectDictionaryXmlManager = null;
		}
	}

	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences service) {
		this.projectPreferencesService = service;
	}

	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences service) {
		if (this.projectPreferencesService == service) {
			this.projectPreferencesService = null;
		}
	}

	@Reference
	public synchronized void setObjectDictionaryVisitorService(IObjectDictionaryXMLVisitorsService service) {
		this.objectDictionaryVisitorService = service;
	}

	public synchronized void unsetObjectDictionaryVisitorService(IObjectDictionaryXMLVisitorsService service) {
		if (this.objectDictionaryVisitorService == service) {
			this.objectDictionaryVisitorService = null;
		}
	}

	@Reference
	public synchronized void setXzUtilsService(IXltpXZUtils service) {
		this.xzUtilsService = service;
	}

	public synchronized void unsetXzUtilsService(IXltpXZUtils service) {
		if (this.xzUtilsService == service) {
			this.xzUtilsService = null;
		}
	}

	// --------------------------------------------------------------------
	// ----- Class logic starting here ------------------------------------
	// --------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * eu.veltanix.xltp.Project.IObjectDictionaryFilesService#extractMappableNodesFromParamTable
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public List<IXmlCommonInterface> extractMappableNodesFromParamTable(IProject project) throws CoreException {
		// Reads the project's parameter table, parses it into a root node and walks it with the
		// CAN-mappable visitor. The visitor gathers its selection during accept, so
		// getSelectedNodes is only read after the walk.
		InputStream paramTableStream = this.paramTableXMLFileService.getReadAccess(project);

		IXmlRootNode rootNode = this.xltpXmlManager.unmarshallParamTableStream(paramTableStream);
		IXltpXmlVisitor visitor = this.xltpXmlVisitorService.getCANMappableVisitor();
		rootNode.accept(visitor);

		return visitor.getSelectedNodes();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * eu.veltanix.xltp.Project.IObjectDictionaryFilesService#updateObjectDictionaryFromDrive(
	 * org.eclipse.core.resources.IProject, java.lang.String)
	 */
	@Override
	public boolean updateObjectDictionaryFromDrive(IProject project, String fileName) throws IOException {
		boolean result = false;

		// The drive is addressed with the project's remote ID from preferences. A null stream from
		// the drive leaves both the local folder and the cache untouched and the method returns
		// false.
		byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
		InputStream dataStream = this.objectDictionaryService.getObjDictFromDrive(remoteId, fileName);

		if (dataStream != null) {
			// Marks the start so the stream can be rewound after saveDataToLocal has consumed it,
			// letting the same downloaded bytes feed both the local copy and the cached root. The
			// reset runs only when the stream supports marking.
			dataStream.mark(0);
			saveDataToLocal(project, fileName, dataStream);
			if (dataStream.markSupported()) {
				dataStream.reset();
			}
			IObjectDictionaryRootXMLNode rootNode = this.objectDictionaryXmlManager
					.unmarshallObjectDictionaryFromStream(dataStream);
			// Replaces any cached root under this file name, so later lookups return the
			// downloaded version rather than an earlier one.
			insertDataIntoMap(project, fileName, rootNode);

			dataStream.close();
			result = true;
		}

		return result;
	}

	private void insertDataIntoMap(IProject project, String fileName, IObjectDictionaryRootXMLNode rootNode) {

		// The per-project inner map is created lazily when the first file for that project is
		// stored.
		Map<String, IObjectDictionaryRootXMLNode> projectMap = this.objectDictionaryDataMap.get(project);
		if (projectMap == null) {
			projectMap = new HashMap<>();
			this.objectDictionaryDataMap.put(project, projectMap);
		}
		projectMap.put(fileName, rootNode);
	}

	private IObjectDictionaryRootXMLNode getDataFromMap(IProject project, String fileName) {
		// Null means either the project or the file name has no entry; callers treat null as not
		// loaded.
		IObjectDictionaryRootXMLNode result = null;

		Map<String, IObjectDictionaryRootXMLNode> projectMap = this.objectDictionaryDataMap.get(project);
		if (projectMap != null) {
			result = projectMap.get(fileName);
		}

		return result;
	}

	/**
	 * Writes the stream to .odsysData/fileName, creating the folder if it is missing, then either
	 * creating the file or overwriting its contents with FORCE. FORCE lets the write proceed even
	 * when the workspace is out of sync with the file system. Returns true once the write call
	 * returns; a CoreException is logged to both the Eclipse log and the global Java logger and
	 * yields false.
	 */
	private boolean saveDataToLocal(IProject project, String fileName, InputStream stream) {
		boolean result = false;

		IFolder odsysFolder = project.getFolder(this.odsysFolderPath);

		try {

			if (!odsysFolder.exists()) {
				// Created with force and local both true, so the folder is made on disk at once.
				odsysFolder.create(true, true, null);
			}

			IFile targetFile = odsysFolder.getFile(fileName);
			if (!targetFile.exists()) {
				targetFile.create(stream, true, null);
				result = true;
			} else {
				targetFile.setContents(stream, IResource.FORCE, null);
				result = true;
			}

		} catch (CoreException e) {
			// create an eclipse status and log it
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

		}
		return result;
	}

	@Override
	public boolean updateObjectDictionaryFromFile(IProject project, String fileName) throws IOException {
		boolean result = false;

		// A null file name counts as success with nothing loaded, so a project with no dictionary
		// selected is treated as up to date. A missing folder or file yields false.
		if (fileName != null) {

			IFolder odsysFolder = project.getFolder(this.odsysFolderPath);

			if (odsysFolder.exists()) {
				IFile targetFile = odsysFolder.getFile(fileName);

				if (targetFile.exists()) {

					try {
						// The parsed root replaces any cached entry. A CoreException from reading
						// or parsing is logged and leaves the result false, while IOExceptions
						// propagate to the caller.
						InputStream dataStream = targetFile.getContents();

						IObjectDictionaryRootXMLNode rootNode = this.objectDictionaryXmlManager
								.unmarshallObjectDictionaryFromStream(dataStream);
						insertDataIntoMap(project, fileName, rootNode);

						result = true;
						dataStream.close();

					} catch (CoreException e) {
						// create an eclipse status and log it
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

					}

				}
			}
		} else {
			result = true; // No ODSYS file set, nothing to load
		}

		return result;
	}

	@Override
	public boolean updateObjectDictionary(IProject project, String fileName) throws IOException {

		// Cache first: a hit returns true without touching the disk. On a miss only the local file
		// is tried, never the drive, unlike retrieveRootNodeFromMap.
		IObjectDictionaryRootXMLNode rootNode = getDataFromMap(project, fileName);

		boolean result = rootNode != null;

		if (!result) {
			// Try to load from local
			result = updateObjectDictionaryFromFile(project, fileName);
		}

		return result;
	}

	@Override
	public List<IAbstractObjectDictionaryXMLNode> extractMappableNodesFromOdsys(IProject project, String fileName) {

		// Loads the dictionary on demand. If it cannot be found anywhere, the visitor is never run
		// and whatever it reports without a walk is returned.
		IObjectDictionaryRootXMLNode rootNode = retrieveRootNodeFromMap(project, fileName);

		IObjectDictionaryModelVisitor visitor = this.objectDictionaryVisitorService
				.getObjectDictionaryMappableVisitor();

		if (rootNode != null) {
			rootNode.accept(visitor);
		}

		return visitor.getSelectedNodes();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * eu.veltanix.xltp.Project.IObjectDictionaryFilesService#extractInitializedNodesFromOdsys
	 * (org.eclipse.core.resources.IProject, java.lang.String)
	 */
	@Override
	public List<IAbstractObjectDictionaryXMLNode> extractInitializedNodesFromOdsys(IProject project, String fileName) {
		// Collects the root's object nodes whose hex value is set, treating a non-null hex value
		// as initialized; returns an empty list when no dictionary can be loaded.
		List<IAbstractObjectDictionaryXMLNode> result = new ArrayList<>();

		IObjectDictionaryRootXMLNode rootNode = retrieveRootNodeFromMap(project, fileName);

		if (rootNode != null) {
			for (IObjectDictionaryObjectXMLNode node : rootNode.getObjects()) {
				if (node.getHexValue() != null) {
					result.add(node);
				}
			}
		} else {
			return result;
		}

		return result;

	}

	@Override
	public String[] getListOfAvailableOdsysFiles(IProject project) {

		// Merges the names the drive reports with those found in the local folder. The set
		// collapses names present in both, and the array comes back in HashSet order, not sorted.
		byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);

		Set<String> result = new HashSet<>();

		List<String> remoteFiles = this.objectDictionaryService.getListOfAvailableOdsysFiles(remoteId);

		result.addAll(remoteFiles);

		IFolder odsysFolder = project.getFolder(this.odsysFolderPath);

		OdsysFilesFinderVisitor odsysVisitor = new OdsysFilesFinderVisitor();

		try {
			// When the folder does not exist, accept throws a CoreException, which is logged, and
			// only the remote names are returned.
			odsysFolder.accept(odsysVisitor);

			result.addAll(odsysVisitor.getVisitResult());

		} catch (CoreException e) {
			// create an eclipse status and log it
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

		}

		return result.toArray(new String[result.size()]);
	}

	@Override
	public boolean uploadOdsysToDrive(IProject project, String fileName) {

		boolean result = false;

		// Only a dictionary already in the cache can be uploaded, since nothing is loaded here; a
		// file not yet loaded in this session returns false. The root is serialized back to XML
		// and sent under the same file name.
		IObjectDictionaryRootXMLNode rootNode = getDataFromMap(project, fileName);
		if (rootNode != null) {
			byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
			InputStream xmlDictObjectStream = this.objectDictionaryXmlManager.marshallObjectDictionaryToStream(rootNode);

			result = this.objectDictionaryService.putObjDictToDrive(remoteId, xmlDictObjectStream, fileName);
		}

		return result;
	}

	@Override
	public boolean saveOdsysToFile(IProject project) {
		boolean result = false;

		// Writes every cached dictionary of the project to its local file. The flag is overwritten
		// on each iteration, so it reflects only the last file written. Null roots are skipped,
		// and a project with no cache returns false.
		Map<String, IObjectDictionaryRootXMLNode> projectMap = this.objectDictionaryDataMap.get(project);
		if (projectMap != null) {

			for (String fileName : projectMap.keySet()) {
				IObjectDictionaryRootXMLNode rootNode = projectMap.get(fileName);
				if (rootNode != null) {
					InputStream xmlDictObjectStream = this.objectDictionaryXmlManager
							.marshallObjectDictionaryToStream(rootNode);
					result = saveDataToLocal(project, fileName, xmlDictObjectStream);
				}
			}

		} else {
			return result;
		}

		return result;
	}

	@Override
	public boolean getAllRemoteOdsysFiles(IProject project, String currentFileName) {
		// Starts true and is ANDed with each save, so one failed write makes the result false
		// while the remaining files are still processed. The list also holds local names, so files
		// found only locally are requested from the drive too.
		boolean result = true;

		String[] availableOdsys = getListOfAvailableOdsysFiles(project);

		for (String fileName : availableOdsys) {
			// The file named by currentFileName is skipped; a null currentFileName skips none.
			if (currentFileName == null || !fileName.equals(currentFileName)) {

				byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
				InputStream xmlDictObjectStream = this.objectDictionaryService.getObjDictFromDrive(remoteId, fileName);
				result &= saveDataToLocal(project, fileName, xmlDictObjectStream);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * eu.veltanix.xltp.Project.IObjectDictionaryFilesService#targetFileExists(org.
	 * eclipse.core.resources.IProject, java.lang.String)
	 */
	@Override
	public boolean targetFileExists(IProject project, String fileName) {
		boolean result = false;

		// Checks only the local folder; neither the cache nor the drive is consulted.
		IFolder odsysFolder = project.getFolder(this.odsysFolderPath);

		if (odsysFolder.exists()) {
			IFile targetFile = odsysFolder.getFile(fileName);

			result = targetFile.exists();
		}

		return result;
	}

	/**
	 * Lookup order is cache, then local file, then drive, and each successful load is followed by
	 * a second cache read to fetch the stored root. A null file name makes
	 * updateObjectDictionaryFromFile succeed without loading, so the drive is not tried.
	 * IOExceptions are logged and a null root is returned.
	 */
	private IObjectDictionaryRootXMLNode retrieveRootNodeFromMap(IProject project, String fileName) {

		IObjectDictionaryRootXMLNode rootNode = getDataFromMap(project, fileName);

		if (rootNode == null) {
			try {
				if (updateObjectDictionaryFromFile(project, fileName)) {
					rootNode = getDataFromMap(project, fileName);
				} else {
					if (updateObjectDictionaryFromDrive(project, fileName)) {
						rootNode = getDataFromMap(project, fileName);
					}
				}
			} catch (IOException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}

		return rootNode;
	}

	@Override
	public byte[] getRemoteID(IProject project) {
		// Returns the same preference value that every drive call in this class reads before
		// contacting the drive.
		return this.projectPreferencesService.getRemoteIDByteArray(project);
	}

	@Override
	public void addPreferenceChangeListener(IProject project,
			IEclipsePreferences.IPreferenceChangeListener preferencesChangeListener) {
		// Registration is delegated per project to the preferences service's property-listener
		// methods; removal below mirrors it.
		this.projectPreferencesService.addPropertyChangeListener(project, preferencesChangeListener);

	}

	@Override
	public void removePreferenceChangeListener(IProject project,
			IEclipsePreferences.IPreferenceChangeListener preferencesChangeListener) {
		this.projectPreferencesService.removePropertyChangeListener(project, preferencesChangeListener);

	}

	@Override
	public boolean getEsiDataFromDrive(IProject project, String source, String target) {
		boolean result = false;

		// Downloads the source from the drive and XZ-decompresses it into the local path target,
		// creating the file if it is missing. FileOutputStream truncates any existing content.
		// Returns false when the drive returns null or an IOException occurs; the exception is
		// logged.
		byte[] remoteId = this.projectPreferencesService.getRemoteIDByteArray(project);
		InputStream sourceStream = this.objectDictionaryService.getEsiDataFromDrive(remoteId, source);

		if (sourceStream != null) {
			File targetFile = new File(target);
			try {
				if (!targetFile.exists()) {
					targetFile.createNewFile();
				}
				OutputStream targetStream = new FileOutputStream(targetFile);
				this.xzUtilsService.xzExtractStream(sourceStream, targetStream);
				sourceStream.close();
				targetStream.close();
				result = true;

			} catch (IOException e) {
				// create an eclipse status and log it
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}

		}

		return result;
	}

	@Override
	public void addPropertyChangeListener(IProject project, String fileName,
			PropertyChangeListener dirtyChangeListener) {
		// Listeners attach to the cached root only. If the dictionary is not loaded yet the call
		// does nothing, so registration has to follow a successful load.
		IObjectDictionaryRootXMLNode root = getDataFromMap(project, fileName);
		if (root != null) {
			root.addPropertyChangeListener(dirtyChangeListener);
		}
	}

	@Override
	public void removePropertyChangeListener(IProject project, String fileName,
			PropertyChangeListener dirtyChangeListener) {
		// Removal reaches only the root currently cached under this name.
		IObjectDictionaryRootXMLNode root = getDataFromMap(project, fileName);
		if (root != null) {
			root.removePropertyChangeListener(dirtyChangeListener);
		}
	}

	@Override
	public void cleanupDatabase(IProject project) {
		// Drops all cached roots for the project without saving them; later reads reload from the
		// local folder or the drive.
		this.objectDictionaryDataMap.remove(project);

	}

}
