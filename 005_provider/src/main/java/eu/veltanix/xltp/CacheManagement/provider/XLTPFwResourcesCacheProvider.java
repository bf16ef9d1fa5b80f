package eu.veltanix.xltp.CacheManagement.provider;

import eu.veltanix.xltp.CacheManagement.IXLTPFwResourcesCacheProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component
public class XLTPFwResourcesCacheProvider extends  AbstractCacheManager implements IXLTPFwResourcesCacheProvider  {

	private final String packagesStorePath="/cache/fwResources";
	private final String xmlFileName="sysres.xml";
	
	public XLTPFwResourcesCacheProvider() {
		super();
	}
	
	@Activate
	public void activate() {
		// Must run before any read or write, because these operations dereference the current
		// store.
		createStore();
	}
	
	
	protected String getStorePath() {
		return packagesStorePath;
	}

	protected IFileStore getNewCacheRootStore() {
		// The cache root is the directory in the ALLUSERSPROFILE environment variable followed by
		// the shared "/PhaseMotionControl" segment.
		String cacheRootPath = System.getenv("ALLUSERSPROFILE");
		cacheRootPath += cacheRootStringPath;
		IFileSystem targetDisc=EFS.getLocalFileSystem();
		IPath path = new Path(cacheRootPath);

		return targetDisc.getStore(path);
	}

	protected IProgressMonitor getProgressMonitor() {
		return new NullProgressMonitor();
	}

	@Override
	public String getXMLFileName() {
		return xmlFileName;
	}

	@Override
	public InputStream getSysresXmlFileStream(String firmwareSignature) {
		// Returns null when the signature folder or sysres.xml is missing, when either has the
		// wrong kind, or when an error occurs; the caller must close a returned stream.
		InputStream result=null;
		try {
			IFileStore parentFolder=getElementFromStore(firmwareSignature);
			if(parentFolder.fetchInfo().exists() && parentFolder.fetchInfo().isDirectory()) {
				IFileStore xmlFile=parentFolder.getChild(xmlFileName);
				if(xmlFile.fetchInfo().exists() && !xmlFile.fetchInfo().isDirectory()) {
					result=xmlFile.openInputStream(EFS.NONE,getProgressMonitor());
				}
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public InputStream getDataFileStream(String firmwareSignature,String folderName,String fileName) {
		InputStream result=null;
		try {
			// The folder and the file are resolved separately, so both paths pass the containment
			// check.
			IFileStore parentFolder=getElementFromStore(firmwareSignature+"/"+folderName);
			if(parentFolder.fetchInfo().exists() && parentFolder.fetchInfo().isDirectory()) {
				IFileStore xmlFile=getElementFromStore(firmwareSignature+"/"+folderName+"/"+fileName);
				if(xmlFile.fetchInfo().exists() && !xmlFile.fetchInfo().isDirectory()) {
					result=xmlFile.openInputStream(EFS.NONE,getProgressMonitor());
				}
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void storeNewSysresXML(String firmwareSignature, InputStream dataStream) throws CoreException, IOException {
		IFileStore parentFolder=getElementFromStore(firmwareSignature);
		if(!parentFolder.fetchInfo().exists()) {
			// EFS.NONE creates missing parents; a null monitor is passed here instead of
			// getProgressMonitor().
			parentFolder.mkdir(EFS.NONE,null);
		}
		IFileStore targetFile=parentFolder.getChild(xmlFileName);
		// An existing sysres.xml is overwritten, because the output stream is opened without an
		// append flag.
		copyStreamToFileStore(dataStream,targetFile);
	}

	@Override
	public void storeNewDataFile(String firmwareSignature, String folderName,String fileName, InputStream dataStream) throws CoreException, IOException {

		// Creates the signature folder and then the data folder in turn, each checked to stay
		// inside the store, before the file itself is written.
		IFileStore parentFolder=getElementFromStore(firmwareSignature);
		if(!parentFolder.fetchInfo().exists()) {
			parentFolder.mkdir(EFS.NONE,null);
		}
		IFileStore imageFolder=getElementFromStore(firmwareSignature+"/"+folderName);
		if(!imageFolder.fetchInfo().exists()) {
			imageFolder.mkdir(EFS.NONE,null);
		}
		IFileStore targetFile=getElementFromStore(firmwareSignature+"/"+folderName+"/"+fileName);
		copyStreamToFileStore(dataStream,targetFile);
	}

}
