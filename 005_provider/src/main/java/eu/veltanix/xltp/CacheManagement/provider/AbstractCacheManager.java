/*
 * Builds and manages a cache directory on an EFS file store. createStore asks the subclass for a
 * root store and creates it if it is absent; when the root is a writable directory, it sets a
 * child at the subclass's store path as the current store and creates that child. The other
 * helpers resolve element names against that current store, reject any path that normalizes to a
 * place outside it, and copy streams into files. createStore must run first, because the helpers
 * dereference the current store and would fail while it is still null.
 */
package eu.veltanix.xltp.CacheManagement.provider;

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
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public abstract class AbstractCacheManager {

	/**
	 * Subclasses append this segment to their own base directory to form the cache root path.
	 */
	protected final String cacheRootStringPath="/PhaseMotionControl";
	private IFileStore cacheRootStore;
	private IFileStore targetStore;
	
	protected IFileStore getCacheRoot() {
		return cacheRootStore;
	}
	
	protected IFileStore getCurrentStore() {
		return targetStore;
	}

	protected abstract  IFileStore getNewCacheRootStore();

	protected abstract IProgressMonitor getProgressMonitor();

	protected abstract String getStorePath();

	protected void createStore() {
		cacheRootStore=getNewCacheRootStore();
		if(cacheRootStore!=null) {
			try {
			// rootInfo is a snapshot, so it is fetched again after mkdir; without the second
			// fetch, the check below would still see the root as missing.
			IFileInfo rootInfo=cacheRootStore.fetchInfo(0, getProgressMonitor());
			if(!rootInfo.exists()) {
				cacheRootStore.mkdir(0,
						getProgressMonitor());
				rootInfo=cacheRootStore.fetchInfo(0, getProgressMonitor());
			}
			// targetStore is only assigned when the root exists, is a directory and is writable;
			// otherwise it stays null.
			if(rootInfo.exists() && rootInfo.isDirectory() && !rootInfo.getAttribute(EFS.ATTRIBUTE_READ_ONLY)) {
				targetStore=cacheRootStore.getChild(getStorePath());
				try {
					// Options 0 carry no EFS.SHALLOW flag, so missing parent directories are
					// created and an existing directory is not an error.
					targetStore.mkdir(0, getProgressMonitor());
				} catch (CoreException e) {
					IStatus status = new Status(IStatus.ERROR,getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}
			}catch(CoreException e) {
				IStatus status = new Status(IStatus.ERROR,getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	protected void addElementToStore(String elementName,InputStream packageContent) throws CoreException, IOException {
		IFileStore parentStorage=null;
		IPath elementFullName=new Path(elementName);
		// Absolute names are made relative to the current store's path, for example
		// "/root/store/a/b.xml" against "/root/store" becomes "a/b.xml"; relative names are used
		// unchanged.
		IPath elementInStore=elementFullName.isAbsolute()?elementFullName.makeRelativeTo(new Path(targetStore.toURI().getPath())):elementFullName;
		IPath elementPath = elementInStore.removeLastSegments(1);
		// A single-segment name such as "b.xml" has no parent segments, so the file goes directly
		// into the current store.
		if(elementPath.segmentCount()==0) {
			parentStorage=getCurrentStore();
		}else {
			parentStorage=getCurrentStore().getChild(elementPath.toOSString());
			// The containment check runs before mkdir so that no directory is created outside the
			// store.
			checkInsideStore(parentStorage);
			if(!parentStorage.fetchInfo().exists()) {
				parentStorage.mkdir(0,getProgressMonitor());
			}
		}
		IFileStore targetFile=parentStorage.getChild(elementInStore.lastSegment());
		checkInsideStore(targetFile);
		copyStreamToFileStore(packageContent,targetFile);
	}

	/**
	 * Both URIs are normalized and stripped of trailing slashes, with a lone "/" kept; a target is
	 * accepted if it equals the base or starts with base plus "/", so "/x/store2" is rejected for
	 * base "/x/store".
	 */
	private void checkInsideStore(IFileStore element) throws IOException {
		String base=getCurrentStore().toURI().normalize().getPath();
		String target=element.toURI().normalize().getPath();
		while(base.length()>1 && base.endsWith("/")) {
			base=base.substring(0, base.length()-1);
		}
		while(target.length()>1 && target.endsWith("/")) {
			target=target.substring(0, target.length()-1);
		}
		if(!target.equals(base) && !target.startsWith(base+"/")) {
			throw new IOException("Element path is outside of the store: "+element.getName());
		}
	}

	
	protected void copyStreamToFileStore(InputStream packageContent, IFileStore targetFile)
			throws CoreException, IOException {
		// Only the output stream is closed here; packageContent remains open and belongs to the
		// caller.
		OutputStream packageFileStream= targetFile.openOutputStream(0,getProgressMonitor());
		IOUtils.copy(packageContent,packageFileStream);
		packageFileStream.flush();
		packageFileStream.close();
	}
	
	protected IFileStore getElementFromStore(String elementPath) throws CoreException, IOException {
		IFileStore selectedElement=getCurrentStore().getChild(elementPath);
		checkInsideStore(selectedElement);
		return selectedElement;
	}

	/**
	 * Lists the child at the store path when that child exists as a directory; otherwise it lists
	 * the current store itself.
	 */
	protected IFileStore[] getAvailableElementsInStore() throws CoreException {
		String selectedPath=getStorePath();
		IFileStore[] result=null;
		IFileStore currentStorage=getCurrentStore();
		if(null!=selectedPath && selectedPath.length()>0) {
			IFileStore selectedStore=currentStorage.getChild(selectedPath);
			IFileInfo storeInfo=selectedStore.fetchInfo();
			if(storeInfo.exists() && storeInfo.isDirectory()) {
				currentStorage=selectedStore;
			}
		}
		result=currentStorage.childStores(EFS.NONE, getProgressMonitor());
		return result;
	}
	

	
	protected void pushElementToCacheIfMissing(String paramTableId, InputStream dataStream) throws CoreException, IOException {
		IFileStore targetFile=getElementFromStore(paramTableId);
		// An existing file is left untouched, and dataStream is then not read at all.
		if(!targetFile.fetchInfo().exists()) {
			copyStreamToFileStore(dataStream,targetFile);
		
		}
	}
}
