/*
 * Builds an XML alarm history for a remote device by downloading its event log files into a local
 * temporary folder and passing their paths to a native log decoder. OSGi injects the remote file
 * system manager. Activation creates the decoder wrapper and loads its native library, so
 * getXmlAlarmHistory needs both in place first. Each call works in a per-device folder under the
 * inherited cache store and deletes that folder afterwards. Deactivation drops the wrapper and
 * clears whatever is left in the store.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IAlarmHistoryService;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;
import eu.veltanix.xltp.DeviceCommunication.provider.AbstractCacheManager;
import eu.veltanix.xltp.DeviceCommunication.provider.LogdecoderWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class AlarmHistoryService extends AbstractCacheManager implements IAlarmHistoryService {

    /**
     * Created and loaded in activate and set to null in deactivate; getXmlAlarmHistory calls it to
     * decode the downloaded logs.
     */
    private LogdecoderWrapper alarmHistoryWrapper;
    private final String tempStorePath = "/TempAlarmHistory";
	private IRemoteFSManager remoteFSManager;

    /**
     * OSGI DS setters
     */    
    
	@Reference
    public synchronized void setRemoteFSService(IRemoteFSManager service) {
    	this.remoteFSManager = service;
    }
    
    /**
     * Clears the reference only when the departing service is the one held, so unbinding an older
     * instance does not drop a newer binding.
     */
    public synchronized void unsetRemoteFSService(IRemoteFSManager service) {
    	if(this.remoteFSManager==service) this.remoteFSManager = null;
    }

	        
    /**
     * OSGi life cycle
     */
    
    @Activate
    public synchronized void activate() {

    	this.alarmHistoryWrapper = new LogdecoderWrapper();
        // The native library is loaded here, before any decode call goes through the wrapper.
        this.alarmHistoryWrapper.loadDll();
    }
	
    @Deactivate
    public synchronized void deactivate() {
        try {
 
            // The wrapper is dropped first, so it is already released even if the cleanup below
            // fails.
            this.alarmHistoryWrapper = null;
        	
            try {
				IFileStore alarmsDataFolder = this.getElementFromStore(".");
				if (alarmsDataFolder.fetchInfo().exists()) {
	        		synchronized (alarmsDataFolder) {
	        	        // Children are deleted one by one before the folder itself, which empties
	        	        // any per-device folders that earlier requests left behind.
	        	        for(IFileStore item: alarmsDataFolder.childStores(EFS.NONE, null)) {
	        	          item.delete(EFS.NONE, null);
	        	        }
	        			alarmsDataFolder.delete(EFS.NONE, null);
					}
				}
			} catch (CoreException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
	            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
			
        } catch (Throwable e) {
		    // The outer catch logs anything else, errors included, to both the platform log and
		    // the global logger instead of letting it propagate out of deactivation.
		    IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
		    ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
	protected IFileStore getNewCacheRootStore() {		
		// The cache root is the TEMP environment variable with a fixed subfolder appended,
		// resolved on the local file system.
		String cacheRootPath = System.getenv("TEMP");
		cacheRootPath +="/Phase Motion Control";
        IFileSystem targetDisc = EFS.getLocalFileSystem();
        IPath path = new Path(cacheRootPath);
		return targetDisc.getStore(path);
	}

	@Override
	protected String getStorePath() {
		return this.tempStorePath;
	}

	public InputStream getXmlAlarmHistory(byte[] remoteId) {
		
		InputStream result = null;
		IFileStore alarmsDataFolder = null;
		byte[] xmlBuffer = null;
		
		try  {
			
			// Each device gets its own folder named by the upper-case hex of its id, so files of
			// different devices stay apart; for example, bytes 0x0A 0xFF give 0AFF.
			alarmsDataFolder = this.getElementFromStore(DatatypeConverter.printHexBinary(remoteId));
			if (!alarmsDataFolder.fetchInfo().exists()) {
				alarmsDataFolder.mkdir(EFS.NONE, null);
			}
			List<String> downloadedFiles = new ArrayList<String>();
			List<IRemoteFile> filesOnRemote = this.remoteFSManager.getRemoteFileList(remoteId, "root");
			if (filesOnRemote != null) {
				
				// sort list by file names
				ArrayList<IRemoteFile> sortedFilesOnRemote = new ArrayList<IRemoteFile>(filesOnRemote);
				// Sorting by name with String.compareTo fixes the order of the paths passed to the
				// decoder. The order is lexicographic, so events.log.10 comes before events.log.2.
				sortedFilesOnRemote.sort(new Comparator<IRemoteFile>() {

					@Override
					public int compare(IRemoteFile o1, IRemoteFile o2) {
						return o1.getFileName().compareTo(o2.getFileName());
					}
				});
				
				for(IRemoteFile item : sortedFilesOnRemote) {
					
					// Only names starting with events.log are fetched; other files in root are
					// ignored.
					if (item.getFileName().startsWith("events.log")) {
						
						IFileStore targetStore = alarmsDataFolder.getChild(item.getFileName());
						String targetFullPath = new File(targetStore.toURI()).getAbsolutePath();
						
						// The path is recorded before the download, so the list keeps the sorted
						// order of the remote files.
						downloadedFiles.add(targetFullPath);
						this.remoteFSManager.getFileFromRemote(remoteId, "root", item.getFileName(), targetFullPath);
						Logger.getGlobal().info(DatatypeConverter.printHexBinary(remoteId) + ": getting Alarms History file " + item.getFileName());
					}
				}
				// The decoder receives every downloaded path in one call. If the remote list is
				// null, the decoder is skipped and the result stays null.
				xmlBuffer = this.alarmHistoryWrapper.getXmlLog(downloadedFiles.toArray(new String[downloadedFiles.size()]));
			}
			
	        result = xmlBuffer != null ? new ByteArrayInputStream(xmlBuffer) : null;
			
			// The per-device folder and its downloaded files are removed once decoding is done;
			// this runs only if nothing above threw.
			if (alarmsDataFolder != null &&  alarmsDataFolder.fetchInfo().exists()) {
				alarmsDataFolder.delete(EFS.NONE, null);
			}
	        
	    } catch  (CoreException  | IOException e) {
			// File store and I/O failures are logged, and the method returns whatever result was
			// already set. A failure during the folder delete therefore still returns the decoded
			// stream.
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
	    } catch (WrapperException e) {
	    		
			// Decoder failures become a small XML document with an Error root holding the message,
			// so callers still receive XML instead of null.
			String outputError = "<?xml version='1.0' encoding='UTF-8'?><Error>" + e.getMessage() + "</Error>";
			result = new ByteArrayInputStream(outputError.getBytes());
			Logger.getGlobal().severe("Exception in " + e.getSourceExceptionLibrary() + ". Message is: " + e.getMessage());
			
		} catch (Exception e) {
			// Any other exception, runtime ones included, is only logged, and the method returns
			// null or the result built so far.
			Logger.getGlobal().severe("Unexpected exception. Message is: " + e.getMessage());
		}

		return result;
	}
    
}
