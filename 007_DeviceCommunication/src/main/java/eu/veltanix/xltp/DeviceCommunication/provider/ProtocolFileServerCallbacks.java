/*
 * Receives native callbacks during file transfers and forwards them to a transfer manager taken
 * from the OSGi service registry. File entries that arrive one at a time are gathered into a list.
 * When the operation ends, that list goes to the manager's requester before the end report and the
 * manager notification. Progress reports go straight to the requester.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.ServiceReference;

@SuppressWarnings("restriction")
public class ProtocolFileServerCallbacks extends NativeExceptionsCallbacks {

	private IFileTransferManager transferManager;

	private List<IRemoteFile> remoteFileList;
	private Object remoteFileListSemaphore = new Object();
	
	private IEclipseContext _context;
	
	public ProtocolFileServerCallbacks()
	{	
		getManager();
	}
	
	@SuppressWarnings("unchecked")
	private void getManager() {
		if(transferManager == null)
		{
			ServiceReference<IFileTransferManager> ref = (ServiceReference<IFileTransferManager>) Activator.getContext().getServiceReference(IFileTransferManager.class.getName());
			transferManager = Activator.getContext().getService(ref);
		}
	}

	@PreDestroy
	public void dispose() {
		ContextInjectionFactory.uninject(this, _context);
	}
	
	public synchronized void nativeCallbackSetOperationProgress(int currentProgress, int finalProgress) {
		getManager();
		transferManager.getRequester().setProgress(currentProgress, finalProgress);
	}

	public synchronized void nativeCallbackSetFileInfo(String fileName, int fileSize, int fileAttributes) {
		getManager();
		synchronized (remoteFileListSemaphore) {
			if(remoteFileList == null)
				remoteFileList = new ArrayList<IRemoteFile>();
			remoteFileList.add(new RemoteFileItem(fileName, fileSize, fileAttributes));
		}
	}

	public synchronized void nativeCallbackSetOperationEnd(boolean completed, int result, String translatedResult) {
		getManager();
		synchronized (remoteFileListSemaphore) {
			// The list is created on the first entry, so an operation with no entries passes no
			// list. Nulling it afterwards makes the next operation start empty.
			if(remoteFileList != null)
			{
				transferManager.getRequester().setRemoteFileList(remoteFileList);
				remoteFileList = null;
			}
		}
		transferManager.getRequester().SetOperationEnd(completed, result, translatedResult);
		transferManager.notifyOperationEnd();
	}
}
