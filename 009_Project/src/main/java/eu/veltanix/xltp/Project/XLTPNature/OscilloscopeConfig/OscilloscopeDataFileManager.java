/*
 * Gives access to one data file, read as a zip archive through the JDK zip file system. The
 * archive holds the configuration model under /model.cfg and one Java-serialized acquisition entry
 * per time stamp. Each public archive operation opens or creates the archive through openFile,
 * which takes a single-permit semaphore, and closes it in a finally block through closeArchive,
 * which gives the permit back, so operations on one manager touch the archive one at a time. Read
 * results are copied into memory before the archive closes. The parsed configuration model is
 * cached separately and only set from outside.
 */
package eu.veltanix.xltp.Project.XLTPNature.OscilloscopeConfig;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.Project.IOscilloscopeDataFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OscilloscopeDataFileManager implements IOscilloscopeDataFileManager {
	
	private URI inputFile;
	private URI archiveURI;
	/**
	 * "create"="true" makes newFileSystem create an empty archive when the file does not exist
	 * yet.
	 */
	private Map<String,String>env;
	/**
	 * Reassigned by every operation from openFile and closed by closeArchive. The semaphore keeps
	 * operations from sharing it concurrently.
	 */
	private FileSystem dataFile;
	private Semaphore accessSemaphore;
	private IOscilloscopeRootConfiguration config;
	
	public OscilloscopeDataFileManager(URI inputFile) {
		this.inputFile=inputFile;
		this.accessSemaphore=new Semaphore(1);
		this.env= new HashMap<String, String>();
		this.env.put("create", "true");
		// locate file system by using the syntax
	    // defined in java.net.JarURLConnection
		this.archiveURI = URI.create("jar:file://"+
	    inputFile.getRawPath().replace("\\", "/").replace(" ", "%20"));
		
	}
	
	/**
	 * Takes the permit before anything else, and every public caller releases it through
	 * closeArchive in finally, even when opening throws. A file system already registered for the
	 * URI is reused. If it reports itself closed, it is closed and looked up again.
	 */
	private FileSystem openFile() throws IOException {
		lock();
		FileSystem dataFile=null;
		try {
			dataFile = FileSystems.getFileSystem(this.archiveURI);
			if (!dataFile.isOpen()) {
				dataFile.close();
				dataFile=FileSystems.getFileSystem(this.archiveURI);
			}
		}catch (FileSystemNotFoundException e) {
			dataFile=FileSystems.newFileSystem(this.archiveURI, env, null);
		}
		return dataFile;
	}
	
	private Path getConfigDataPath() {
		return this.dataFile.getPath("/model.cfg");
	}
	
	private Path getAcquisitionDataPath(ZonedDateTime timeStamp) {
		// ISO_LOCAL_DATE_TIME drops the offset and zone, so stamps with the same local time map to
		// the same entry. Fractional seconds appear only when they are non-zero.
		String filePath="/"+timeStamp.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		return this.dataFile.getPath(filePath);
	}
	
	
	@Override
	public void writeConfigDataToFile(InputStream configStream) {
		try {
			this.dataFile=this.openFile();
			// The zip file system writes its changes to disk when it is closed. For that reason
			// the workspace refresh below runs only after closeArchive.
			Files.copy(configStream, this.getConfigDataPath(), StandardCopyOption.REPLACE_EXISTING);
			configStream.close();
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		} finally {
			this.closeArchive();
		}
		
		try {
			// Refreshes only the first workspace file mapped to the location, so Eclipse sees the
			// new archive contents.
			IFile[] candidates = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(this.inputFile);
			if (candidates.length >0) {
				candidates[0].refreshLocal(IResource.DEPTH_ONE, null);
			}
		} catch (CoreException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}
	}

	@Override
	public InputStream getConfigData() {
		InputStream result = null;
		try {
			this.dataFile=this.openFile();
			Path configFilePath = this.getConfigDataPath();
			if (Files.exists(configFilePath, LinkOption.NOFOLLOW_LINKS)) {
				InputStream configStream = Files.newInputStream(configFilePath, StandardOpenOption.READ);
				result=new ByteArrayInputStream(configStream.readAllBytes());
				configStream.close();
			}
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		} finally {
			this.closeArchive();
		}
		return result;	
	}

	@Override
	public void addDataFile(ZonedDateTime timeStamp,IDigitalScopeRoot dataRoot) {
		try {
			this.dataFile=this.openFile();
			ByteArrayOutputStream outStream=new ByteArrayOutputStream();
			// The whole dataRoot is written with Java serialization. A non-serializable object
			// raises an IOException, which is logged, and no entry is written.
			ObjectOutputStream objectStream=new ObjectOutputStream(outStream);
			objectStream.writeObject(dataRoot);
			objectStream.flush();
			InputStream serialObject = new ByteArrayInputStream(outStream.toByteArray());
			final Path target=this.getAcquisitionDataPath(timeStamp);
			Files.copy(serialObject, target, StandardCopyOption.REPLACE_EXISTING);	
			serialObject.close();
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		} finally {
			this.closeArchive();
		}
	}

	@Override
	public InputStream getDataFile(ZonedDateTime timeStamp) {
		InputStream result=null;
		try {
			this.dataFile=this.openFile();
			InputStream dataStream = Files.newInputStream(this.getAcquisitionDataPath(timeStamp), StandardOpenOption.READ);
			result=new ByteArrayInputStream(dataStream.readAllBytes());
			dataStream.close();
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		} finally {
			this.closeArchive();
		}
		return result;
	}

	@Override
	public void removeDataFile(ZonedDateTime timeStamp) {
		try {
			this.dataFile=this.openFile();
			// A missing entry is not an error.
			Files.deleteIfExists(this.getAcquisitionDataPath(timeStamp));
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		} finally {
			this.closeArchive();
		}
			
	}
	
	/**
	 * Releases the permit on every path, including a null file system or a failed close. The
	 * closed instance stays in the field until the next openFile.
	 */
	private void closeArchive() {
		if (this.dataFile!=null) {
			try {
				this.dataFile.close();
			} catch (IOException e) {
				IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
			}
		}
		this.releaseLock();
	}
	
	private void lock() {
		try {
			this.accessSemaphore.acquire();
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}
	}
	
	private void releaseLock() {
		this.accessSemaphore.release();
	}

	@Override
	public IOscilloscopeRootConfiguration getConfigModel() {
		return this.config;
	}

	@Override
	public void setConfigModel(IOscilloscopeRootConfiguration modelInUse) {
		this.config=modelInUse;
		String path=this.archiveURI.toString();
		String fileName=path.substring(path.lastIndexOf("/")+1);
		this.config.getModelIdentifier().setFileName(fileName);
	}

}
