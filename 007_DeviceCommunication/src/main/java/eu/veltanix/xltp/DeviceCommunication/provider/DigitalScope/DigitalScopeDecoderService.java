/*
 * Serves as an OSGi component that turns raw digital scope buffers into a stream through the
 * native decoder wrapper, created on activation. decodeXmlData passes the remote ID and data
 * buffer to the wrapper and returns the decoded bytes as an in-memory stream, or null if the
 * wrapper throws. dumpBinaryDataToDisk writes a byte array to a fixed subfolder of the directory
 * named by the TEMP environment variable. Errors there are logged both to the Eclipse plugin log
 * and to the global Java logger.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeDecoderService;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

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

@Component
public class DigitalScopeDecoderService implements IDigitalScopeDecoderService {
	
	private DigitalscopeDecoderWrapper decoderWrapper;
	
	@Activate
	public synchronized void activate() {
		decoderWrapper = new DigitalscopeDecoderWrapper();
	}
	
	@Deactivate
	public synchronized void deactivate() {
		try {
			// Drops the reference only; calls to decodeXmlData after this throw a
			// NullPointerException.
			decoderWrapper = null;
		} 
		catch (Throwable e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);		
			ResourcesPlugin.getPlugin().getLog().log(status);	
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Synchronized, so at most one decode per service instance runs at a time. Callers must check
	 * for null, which marks a decoding failure that was logged but not rethrown.
	 */
	public synchronized InputStream decodeXmlData(byte[] remoteId, byte[] dataBuffer) {
		InputStream result = null;
		try {
			byte[] decodedData = decoderWrapper.decodeByteBuffer(remoteId, dataBuffer);
			result = new ByteArrayInputStream(decodedData);
		} catch (WrapperException e) {
			String message = e.getMessage() + " Decoding Digital Scope remote data. ";
			Logger.getGlobal().severe(message);
		}
		
		return result;
	}
	
	// Writes the binary data retrieved from the remote device into a subfolder of the TEMP directory.
	public void dumpBinaryDataToDisk(byte[] binaryData, String name) {

		// Colons are stripped so the name can be used as a file name, for example "scope:01"
		// becomes "scope01".
		String fileName = name.replaceAll(":", "");

		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(System.getenv("TEMP"));
		IFileStore store = targetDisc.getStore(path);

		OutputStream stream = null;
		
		try {

			IFileStore targetDir = store.getChild("XLTPOscilloscopeBinaryData");
			// mkdir returns the store for the directory, which is then used as the parent of the
			// file.
			targetDir = targetDir.mkdir(EFS.NONE, null);

			IFileStore fileStore = targetDir.getChild(fileName);
			// With EFS.NONE the output stream replaces any existing file of the same name rather
			// than appending to it.
			stream = fileStore.openOutputStream(EFS.NONE, null);
			stream.write(binaryData);

			stream.flush();
			stream.close();

		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}

	}

}
