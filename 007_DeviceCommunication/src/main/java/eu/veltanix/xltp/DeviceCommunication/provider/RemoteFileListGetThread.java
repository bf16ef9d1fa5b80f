/*
 * Reads the file list of a remote device store inside an Eclipse workspace job and blocks until
 * the transfer manager finishes. runInWorkspace registers this object as the callback for
 * IFileTransfer.getRemoteFileList and waits on semaphore. The manager delivers the list through
 * setRemoteFileList, progress through setProgress, and the outcome through SetOperationEnd, which
 * releases the wait.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IFileDataUpdate;
import eu.veltanix.xltp.DeviceCommunication.IFileTransfer;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class RemoteFileListGetThread extends WorkspaceJob implements IFileDataUpdate {

	@Inject private IFileTransfer fileTransferManager;
	
	private Object semaphore = new Object();
	private boolean operationEnded;
	private boolean operationStatus;
	private int operationResult;
	
	private SubMonitor progress;
	
	private byte[] remoteId;
	private String targetStore;
	private int finalProgressValue;
	/**
	 * Holds the list the manager last delivered; it stays null until setRemoteFileList is called.
	 */
	private List<IRemoteFile> fileList;
	
	public RemoteFileListGetThread(byte[] remoteId, String targetStore)
	{
		super("Retrieving remote file list from " + DatatypeConverter.printHexBinary(remoteId));
		this.remoteId = remoteId;
		this.targetStore = targetStore;
		finalProgressValue = 0;
	}
	
	public boolean getOperationStatus() {
		return operationStatus;
	}

	public int getOperationResult() {
		return operationResult;
	}

	public List<IRemoteFile> getRemoteFilesList()
	{
		return fileList;
	}
	
	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		progress = SubMonitor.convert(monitor);
		synchronized (semaphore) { operationEnded = false; }
		// If the manager refuses the request, the job returns at once without waiting and leaves
		// fileList and the result fields untouched.
		if(fileTransferManager.getRemoteFileList(remoteId, targetStore, this))
		{
			synchronized (semaphore) {
				try {
					while (!operationEnded)
						semaphore.wait();
				} catch (InterruptedException e) {
					IStatus status = new org.eclipse.core.runtime.Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			        ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	@Override
	public void SetOperationEnd(boolean completed, int result, String translatedResult) 
	{
		// Records the outcome without logging it; callers inspect a nonzero result through
		// getOperationResult.
		operationStatus = completed;
		operationResult = result;
		synchronized (semaphore) {
			operationEnded = true;
			semaphore.notify();
		}
	}

	@Override
	public void setRemoteFileList(List<IRemoteFile> fileList) {
		this.fileList = fileList;
	}
	
	@Override
	public void setProgress(int currentProgress, int finalProgress) {
		if(finalProgress != finalProgressValue)
		{
			finalProgressValue = finalProgress;
			// With the stored total still 0, setProgress(3, 12) begins a 12-unit task and adds 3;
			// later calls with total 12 only add their currentProgress.
			progress.beginTask("getFileList", finalProgress);
		}
		progress.worked(currentProgress);
	}

}
