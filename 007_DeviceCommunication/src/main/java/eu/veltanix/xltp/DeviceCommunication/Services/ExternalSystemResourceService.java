package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.CacheManagement.IXLTPFwResourcesCacheProvider;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IExternalSystemResourceService;
import eu.veltanix.xltp.DeviceCommunication.IXltpSystemResourceTempFolder;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.IXltpXZUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * This component provides the system resource XML file and/or the system
 * resource data files to any external provider.
 * 
 */
@Component
public class ExternalSystemResourceService implements IExternalSystemResourceService {

	/**
	 * Contains the reference to the remote communication management service
	 */
	private ICoreCommunication coreCommService;

	@Reference
	public synchronized void setcoreCommService(ICoreCommunication service) {
		this.coreCommService = service;
	}

	public synchronized void unsetcoreCommService(ICoreCommunication service) {
		// Only the instance being unbound is cleared, so a replacement bound before this call is
		// kept.
		if (this.coreCommService == service) {
			this.coreCommService = null;
		}
	}

	/**
	 * Contains the reference to the system resource temporary folder service
	 */
	private IXltpSystemResourceTempFolder tempFolderService;

	@Reference
	public synchronized void setTempFolderService(IXltpSystemResourceTempFolder service) {
		this.tempFolderService = service;
	}

	public synchronized void unsetTempFolderService(IXltpSystemResourceTempFolder service) {
		if (this.tempFolderService == service) {
			this.tempFolderService = null;
		}
	}

	/**
	 * Contains the reference to the system resource cache management service
	 */
	private IXLTPFwResourcesCacheProvider fwResourceCacheService;

	@Reference
	public synchronized void setFwResourceCacheService(IXLTPFwResourcesCacheProvider service) {
		this.fwResourceCacheService = service;
	}

	public synchronized void unsetFwResourceCacheService(IXLTPFwResourcesCacheProvider service) {
		if (this.fwResourceCacheService == service) {
			this.fwResourceCacheService = null;
		}
	}

	/**
	 * Contains the reference to the compression service
	 */
	private IXltpXZUtils xzCompressionService;

	@Reference
	public synchronized void setxzCompressionService(IXltpXZUtils service) {
		this.xzCompressionService = service;
	}

	public synchronized void unsetxzCompressionService(IXltpXZUtils service) {
		if (this.xzCompressionService == service) {
			this.xzCompressionService = null;
		}
	}

	/**
	 * Contains the reference to the project preference service
	 */
	private IXltpProjectPreferences projectPreferencesService;

	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences service) {
		this.projectPreferencesService = service;
	}

	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences service) {
		if (this.projectPreferencesService == service) {
			this.projectPreferencesService = null;
		}
	}

	@Override
	public InputStream getExternalSystemResourcesXMLDataFile(IProject project) throws IOException, CoreException {

		InputStream sysresXMLStream = null;
		// The signature keys every cache lookup and store below.
		String firmwareSignature = coreCommService.retrieveAndUpdateFirmwareSignature(project);

		// Check for presence of used system resource XML file
		sysresXMLStream = fwResourceCacheService.getSysresXmlFileStream(firmwareSignature);

		// The remote device is only contacted on a cache miss. If the fetch reports failure, null
		// is returned.
		if (sysresXMLStream == null) {

			// Fetch the system resources from the remote device into the
			// temporary folder
			if (tempFolderService.getSysresFromRemote(project)) {

				// Get the compressed archives from temporary folder
				InputStream compressedSysresArchive = tempFolderService.getSysresFromTemp(project);

				// Uncompress the archive
				ByteArrayOutputStream uncompressed = new ByteArrayOutputStream();
				// The whole archive is decompressed into memory before the TAR is read.
				xzCompressionService.xzExtractStream(compressedSysresArchive, uncompressed);

				// Open uncompressed archives and extract the content
				TarArchiveInputStream tarArchiveStream = new TarArchiveInputStream(
						new ByteArrayInputStream(uncompressed.toByteArray()));
				// Every archive entry is cached under the signature before the XML is looked up
				// again, so the data files become available to later calls too.
				extractTarArchiveToCache(firmwareSignature, tarArchiveStream);

				// Finally, get the required system resource XML file
				sysresXMLStream = fwResourceCacheService.getSysresXmlFileStream(firmwareSignature);
			}
		}

		// Null when the fetch failed or the archive held no system resource XML for this
		// signature.
		return sysresXMLStream;
	}

	@Override
	public InputStream getExternalSystemResourcesDataFile(IProject project, String folderName, String imageFileName)
			throws IOException, CoreException {

		InputStream result = null;
		String firmwareSignature = projectPreferencesService.getFirmwareSignature(project);

		// A signature of 32 zeros skips the cache lookup, so the caller receives null.
		if (!firmwareSignature.equals("00000000000000000000000000000000")) {
			result = fwResourceCacheService.getDataFileStream(firmwareSignature, folderName, imageFileName);
		}

		return result;
	}

	/**
	 * Extract the content of the passed TAR archive into the cache folder used
	 * for the firmware with the passed signature
	 * 
	 * @param firmwareSignature
	 *            is the firmware signature related to the target cache folder
	 * @param tarArchiveStream
	 *            represents the TAR archive to be extracted
	 * @throws IOException
	 * @throws CoreException
	 */
	private void extractTarArchiveToCache(String firmwareSignature, TarArchiveInputStream tarArchiveStream)
			throws IOException, CoreException {

		TarArchiveEntry currentEntry = null;
		String currentDirectory = null;

		do {
			// Null marks the end of the archive and ends the loop.
			currentEntry = tarArchiveStream.getNextTarEntry();

			if (currentEntry != null) {
				// Skipped entries still advance the loop, because continue in a do-while jumps to
				// the condition, which holds since the entry is non-null.
				if (!isRelativeEntryName(currentEntry.getName())) {
					continue;
				}

				if (currentEntry.isDirectory()) // The current folder
				{
					currentDirectory = currentEntry.getName();
				} else if (currentEntry.isFile()) // The current file
				{
					// The whole file is held in memory. A short read stores nothing and extraction
					// moves on to the next entry.
					byte[] fileContent = new byte[(int) currentEntry.getSize()];

					// Read the content of the current file
					int count = IOUtils.readFully(tarArchiveStream, fileContent);

					// Check for correctness
					if (count == ((int) currentEntry.getSize())) {
						String fileName = currentEntry.getName();
						IPath filePath = new Path(fileName);

						// The last directory entry seen is only a fallback. A name with a parent
						// segment overrides it, so "img/logo.bin" goes to "img", while "logo.bin"
						// after a directory entry "img/" goes to "img/".
						String targetDirectory = (currentDirectory == null) ? "" : currentDirectory + '/';

						// Store the file in the right cache path
						if (filePath.segmentCount() > 1) {
							targetDirectory = filePath.removeLastSegments(1).toString();
						}

						// Add the new file to the cached store
						fwResourceCacheService.storeNewDataFile(firmwareSignature, targetDirectory,
								filePath.lastSegment(), new ByteArrayInputStream(fileContent));
					}
				}
			}
		} while (currentEntry != null);
	}

	/**
	 * Check that the passed archive entry name is a relative path that does not
	 * move up from the folder it is extracted into
	 * 
	 * @param entryName
	 *            is the name of the archive entry
	 * @return true if the entry name stays below the extraction folder
	 */
	private static boolean isRelativeEntryName(String entryName) {
		// An entry without a name is never extracted.
		if (entryName == null) {
			return false;
		}

		IPath entryPath = new Path(entryName);

		// Absolute paths, names with a device such as "C:", and UNC paths are refused so entries
		// stay below the cache folder.
		if (entryPath.isAbsolute() || entryPath.getDevice() != null || entryPath.isUNC()) {
			return false;
		}

		// Any ".." segment rejects the entry, even one that would not leave the folder.
		for (String segment : entryPath.segments()) {
			if ("..".equals(segment)) {
				return false;
			}
		}

		return true;
	}

}
