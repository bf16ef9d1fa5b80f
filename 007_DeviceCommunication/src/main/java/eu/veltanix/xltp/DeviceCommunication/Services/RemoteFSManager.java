package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;
import eu.veltanix.xltp.DeviceCommunication.provider.Activator;
import eu.veltanix.xltp.DeviceCommunication.provider.RemoteFileDeleteThread;
import eu.veltanix.xltp.DeviceCommunication.provider.RemoteFileGetThread;
import eu.veltanix.xltp.DeviceCommunication.provider.RemoteFileListGetThread;
import eu.veltanix.xltp.DeviceCommunication.provider.RemoteFilePutThread;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Component;

@Component
public class RemoteFSManager implements IRemoteFSManager {
	IEclipseContext context = EclipseContextFactory.getServiceContext(Activator.getContext());
	
	@Override
	public boolean getFileFromRemote(byte[] remoteId, String targetStore, String sourceFilePath, String targetFilePath) {
		boolean result=false;
		Logger.getGlobal().info(new StringBuilder("RemoteFSManager: request read ").append(sourceFilePath).append(" from remote").toString());
	
		RemoteFileGetThread manager=new RemoteFileGetThread(remoteId, targetStore, sourceFilePath, targetFilePath);
		
		try {
			ContextInjectionFactory.inject(manager, context);
			manager.setPriority(20);
			manager.schedule();
			manager.join();
			
			result=manager.getOperationStatus();
		} catch (InterruptedException e) {
			//Notify the exception.
			IStatus status=new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}finally {
			ContextInjectionFactory.uninject(manager, context);
		}
		
		return result;
	}
	

	@Override
	public boolean putFileToRemote(byte[] remoteId, String targetStore, String sourceFilePath, String targetFilePath, int fileAttributes) {
		boolean result=false;

		RemoteFilePutThread manager=new RemoteFilePutThread(remoteId, targetStore, sourceFilePath, targetFilePath, fileAttributes);
			
		try {
			ContextInjectionFactory.inject(manager, context);
			manager.setPriority(20);
			manager.schedule();
			manager.join();
			
			result=manager.getOperationStatus();
		} catch (InterruptedException e) {
			//Notify the exception.
			IStatus status=new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}finally {
			ContextInjectionFactory.uninject(manager, context);
		}
		
		return result;
	}
	

	@Override
	public boolean deleteRemoteFile(byte[] remoteId, String targetStore, String targetFilePath) {
		boolean result=false;
		RemoteFileDeleteThread manager=new RemoteFileDeleteThread(remoteId, targetStore, targetFilePath);
			
		try {
			ContextInjectionFactory.inject(manager, context);
			manager.setPriority(20);
			manager.schedule();
			manager.join();
			
			result=manager.getOperationStatus();
		} catch (InterruptedException e) {
			//Notify the exception.
			IStatus status=new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}finally {
			ContextInjectionFactory.uninject(manager, context);
		}
		
		return result;
	}

	@Override
	public List<IRemoteFile> getRemoteFileList(byte[] remoteId, String targetStore) {
		List<IRemoteFile> result=null;

		if(!Arrays.equals(remoteId, new byte[16])) {
			RemoteFileListGetThread manager=new RemoteFileListGetThread(remoteId, targetStore);
				
			try {
				ContextInjectionFactory.inject(manager, context);
				manager.setPriority(20);
				manager.schedule();
				manager.join();
				
				//Retrieve the file list if the operation has been executed correctly.
				if(manager.getOperationStatus())
					result=manager.getRemoteFilesList();
			} catch (InterruptedException e) {
				//Notify the exception.
				IStatus status=new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);		
				Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
			}finally {
				ContextInjectionFactory.uninject(manager, context);
			}
		}
		
		return result;
	}
}
