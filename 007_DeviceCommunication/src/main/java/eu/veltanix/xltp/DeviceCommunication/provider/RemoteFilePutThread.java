/*
 * Uploads one local file to a remote device as an Eclipse workspace job that stays running until
 * the transfer reports its end. runInWorkspace starts the upload through the injected transfer
 * service with itself as the callback, then blocks on a private lock. The service calls
 * setProgress to drive the job's monitor and SetOperationEnd to store the outcome and release the
 * job. Callers then read the outcome through getOperationStatus and getOperationResult.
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

public class RemoteFilePutThread extends WorkspaceJob implements IFileDataUpdate
{

	//file transfer service
	@Inject
	private IFileTransfer fileTransferManager;
	//variables for thread control and result reporting
	private Object semaphore  = new Object();
	private boolean operationStatus;
	/**
	 * Set true under the semaphore by SetOperationEnd and checked by the waiting job.
	 */
	private boolean operationDone;
	private int operationResult;
	//remote data
	private SubMonitor progress;
	private byte [] remoteId;
	private String targetStore;
	private String sourceFilePath;
	private String targetFilePath;
	private int fileAttributes;
	private int finalProgressValue;

	public RemoteFilePutThread (byte [] remoteId, String targetStore, String sourceFilePath, String targetFilePath, int fileAttributes) {
		super("Putting file " + targetFilePath + "on" + DatatypeConverter.printHexBinary(remoteId));
		this.remoteId = remoteId;
		this.targetStore = targetStore;
		this.targetFilePath = targetFilePath;
		this.sourceFilePath = sourceFilePath;
		this.fileAttributes = fileAttributes;
		finalProgressValue = 0;
	}

	public boolean getOperationStatus() {
		return operationStatus;
	}

	public int getOperationResult() {
		return operationResult;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
	{

		progress = SubMonitor.convert(monitor);
		// Reset before starting so that a completion reported during putFileToRemote itself is not
		// lost; the loop then sees true and never waits.
		operationDone = false;
		//wait only if the operation was started
		if (fileTransferManager.putFileToRemote(remoteId, targetStore, sourceFilePath, targetFilePath, fileAttributes, this))
		{
			//pause thread
			synchronized (semaphore)
			{
				try
				{
					// Rechecking the flag after each wake-up keeps the job waiting until
					// SetOperationEnd has run.
					while (!operationDone)
					{
						semaphore.wait();
					}
				}
				catch (InterruptedException e)
				{
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}

		}

		// OK is the only status returned, even if the upload was refused or the wait interrupted;
		// the outcome lives only in the operation fields.
		return Status.OK_STATUS;
	}

	//called when putting the file is done
	@Override
	public void SetOperationEnd(boolean completed, int result, String translatedResult) {
		if (result != 0)
		{
			Logger.getGlobal().info("Put remote file " + targetFilePath + " on store " + targetStore + " failed with result: " + translatedResult);
		}
		operationStatus = completed;
		operationResult = result;
		synchronized (semaphore)
		{
			operationDone = true;
			semaphore.notify();
		}
	}

	//only needed for getting files information on callback
	@Override
	public void setRemoteFileList(List<IRemoteFile> fileList) {
	}

	@Override
	public void setProgress(int currentProgress, int finalProgress) {
		// A new total restarts the task: setProgress(10, 100) first begins a 100-unit task and
		// reports 10, and later calls with the same total only add their currentProgress as
		// further work.
		if (finalProgress != finalProgressValue)
		{
			finalProgressValue = finalProgress;
			progress.beginTask("putFile", finalProgress);
		}
		progress.worked(currentProgress);
	}
}
