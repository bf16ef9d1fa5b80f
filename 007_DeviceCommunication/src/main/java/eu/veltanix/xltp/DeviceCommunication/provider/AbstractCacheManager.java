package eu.veltanix.xltp.DeviceCommunication.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * <p>
 * AbstractCacheManager is an abstract class that includes basic cache management functionalities. It can be extended
 * for deriving actual derived cache managers; the basic behaviour of a cache manager is that of initializing a specific
 * repository onto which package's fetched information is exchanged. All subclasses shall implement the following semantics:
 * <ul>
 * <li>May override getProgressMonitor() for returning an IProgressMonitor used for controlling cache operations,</li>
 * <li>Shall provide getNewCacheRootStore() method that must return the IFileStore that will be used as the root folder
 * in which the cache folder is created,</li>
 * <li>Shall provide getStorePath() method that returns the path of the cache folder within the root store.</li>
 * </ul>
 * It is worthwhile to notice that the specific representation shall be assured by subclasses, while default behaviour is
 * using simplest URI concatenation for dealing with IFileStore object.
 * Fetching information provided to the cache manager must follow the original structure, i.e. if the device package file
 * is zip compressed, it must be decompressed before exchanging to the cache manager, so all folders and sub folders must be
 * provided.
 */
public abstract class AbstractCacheManager {

	/**
	 * cacheRootStringPath constant defines the name of the cache root folder.
	 */
	protected final String cacheRootStringPath = "/Example Drives";

	/**
	 * Protected variable that holds reference to the store where specific's folder is stored.
	 * @note Due to restriction in EFS adaptors, only URI strings are used actually for accessing cache data, so only URI
	 * are taken into account for creating this instance.
	 */
	private IFileStore cacheRootStore = null;

	protected IFileStore getCacheRoot() {
		return this.cacheRootStore;
	}

	/**
	 * Specifies the current target store withing folder hierarchy used for accessing specific devices.
	 */
	private IFileStore targetStore;

	/**
	 * Getter method for obtaining target store
	 * @return the current target store
	 */
	protected IFileStore getCurrentStore() {
		return this.targetStore;
	}

	/**
	 * getNewCacheRootStore() shall be implemented by subclasses: it is highly suggested to use only one
	 * representation for root cache repository (e.g. path or URI), but only URI gave full work capability
	 * @note the instance must be already initialized.
	 */

	protected abstract IFileStore getNewCacheRootStore();

	/**
	 * Subclasses using AbstractCacheManager shall provide a representation of cache target folder path: while subclasses
	 * may choose their own path representation for the base cache, as specified above, the path provided by this method
	 * shall follow the same representation: if for instance subclasses choose to define the root cache directory with
	 * a URI representation, the path obtained through this abstract method shall be a URI-like representation of the path
	 * (file:/C:/... for instance).
	 * @return the string representing the path of the store that will be used as target container for packages.
	 */
	protected abstract String getStorePath();

	/**
	 * This method could be overloaded in case a more sophisticated progress monitor is needed
	 * @return an {@link IProgressMonitor}
	 */
	protected IProgressMonitor getProgressMonitor() {
		return new NullProgressMonitor();
	}

	/**
	 * Constructor of the AbstractCacheManager.
	 */
	public AbstractCacheManager() {
		cacheRootStore = getNewCacheRootStore();

		if (cacheRootStore != null) {
			/*
			 * Checks the existence of the main folder and creates it if not present on its base path: once it is present,
			 * we need to ensure it is a directory (it can happen for instance when a wrong file is placed under the name of
			 * such store
			 */
			try {
				// Fetched the info requested for checking whether it already exists.
				IFileInfo rootInfo = cacheRootStore.fetchInfo(EFS.NONE, getProgressMonitor());
				if (!rootInfo.exists()) {
					// In case it doesn't, we create it
					cacheRootStore.mkdir(EFS.NONE, getProgressMonitor());
					// Updates root store info
					rootInfo = cacheRootStore.fetchInfo(EFS.NONE, getProgressMonitor());
				}
				/*
				 * At this point, rootStore info is updated. We only check whether it exists,
				 * is a directory and writable
				 */
				if (rootInfo.exists() && rootInfo.isDirectory() &&
						!rootInfo.getAttribute(EFS.ATTRIBUTE_READ_ONLY)) {
					targetStore = cacheRootStore.getChild(getStorePath());

					try {
						targetStore.mkdir(EFS.NONE, getProgressMonitor());

					} catch (CoreException e) {
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
					}
				}
			} catch (CoreException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	protected void  addElementToStore(String elementName, InputStream packageContent) throws CoreException, IOException {

		IFileStore parentStorage = null;
		IPath elementFullName = new Path(elementName);
		IPath elementInStore = elementFullName.makeRelativeTo(new Path(targetStore.toURI().getPath()));
		IPath elementPath = elementInStore.removeLastSegments(1);

		if (elementPath.segmentCount() == 0) {
			parentStorage = getCurrentStore();
		} else {
			// parentStorage is checked for existance
			parentStorage = getCurrentStore().getChild(elementPath.toOSString());
			if (!parentStorage.fetchInfo().exists()) {
				parentStorage.mkdir(EFS.NONE, getProgressMonitor());
			}
		}

		IFileStore targetFile = parentStorage.getChild(elementInStore.lastSegment());
		OutputStream packageFileStream = targetFile.openOutputStream(EFS.NONE, getProgressMonitor());



		/*
		 * Let's consider having files to write:
		 * Remote 0
		 * Remote 1
		 * Remote 2/Dir/SomeFile.txt
		 * Remote 2/SomeOtherFile.txt
		 *
		 * For writing it correctly, we need to have Remote 0, Remote 1 and Remote2 folders/files created, and then the
		 * File streams, for writing data.
		 * For a file, the folder part is obtained by removing the last segment of the asset name; that folder is
		 * created under the current store if missing, and the file store is then obtained as its child.
		 */
		// Copies all the package's streams into the new created file.
		IOUtils.copy(packageContent, packageFileStream);
		packageFileStream.flush();
		packageFileStream.close();
	}

	/**
	 * @param elementPath
	 * @return the IFileStore corresponding to the original asset file.
	 * @throws CoreException
	 * @throws IOException
	 */
	protected IFileStore getElementFromStore(String elementPath) throws CoreException, IOException {

		IFileStore selectedElement = getCurrentStore().getChild(elementPath);
		return selectedElement;
	}

	protected IFileStore[] getAvailableElementsInStore() throws CoreException {

		String selectedPath = getStorePath();
		IFileStore result[] = null;
		IFileStore currentStorage = getCurrentStore();
		if (selectedPath != null && selectedPath.length() > 0) {
			IFileStore selectedStore = currentStorage.getChild(selectedPath);
			IFileInfo storeInfo = selectedStore.fetchInfo();
			if (storeInfo.exists() && storeInfo.isDirectory()) {
				currentStorage = selectedStore;
			}
		}

		result = currentStorage.childStores(EFS.NONE, getProgressMonitor());

		return result;
	}

}
