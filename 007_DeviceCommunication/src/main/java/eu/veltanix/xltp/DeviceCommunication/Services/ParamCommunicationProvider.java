package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.EParamCommunicationRequest;
import eu.veltanix.xltp.DeviceCommunication.IParamCommunication;
import eu.veltanix.xltp.DeviceCommunication.IParamCommunicationRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class ParamCommunicationProvider implements IParamCommunication {
	
	private ParamCommunicationController controller ;
	
	public ParamCommunicationProvider() {
	}

	@Activate
	public void activate() {
		controller = new ParamCommunicationController();
	}
	

	@Deactivate
	public void deactivate() {
		try {
			controller.stopDataProcessing();
			controller.join();
		} catch (InterruptedException e) {
			//Notify the exception.
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public synchronized void connectRemoteDevice(byte[] remoteId) {
		IParamCommunicationRequest req = new ParamCommunicationRequest(EParamCommunicationRequest.CONNECT, remoteId, -1, null, false);
		
		controller.addDataToProcess(req);
	}

	@Override
	public synchronized void disconnectRemoteDevice(byte[] remoteId) {
		IParamCommunicationRequest req = new ParamCommunicationRequest(EParamCommunicationRequest.DISCONNECT, remoteId, -1, null, false);
		
		controller.addDataToProcess(req);		
	}

	@Override
	public synchronized void getParametersSignature(byte[] remoteId) {
		IParamCommunicationRequest req = new ParamCommunicationRequest(EParamCommunicationRequest.GETSIGNATURE, remoteId, -1, null, false);
		
		controller.addDataToProcess(req);
	}

	@Override
	public synchronized void storeRemoteDeviceParams(byte[] remoteId) {
		IParamCommunicationRequest req = new ParamCommunicationRequest(EParamCommunicationRequest.STORE, remoteId, -1, null, false);
		
		controller.addDataToProcess(req);
		
	}

	@Override
	public synchronized void writeParamToRemote(byte[] remoteId, int index, byte[] value) {
		IParamCommunicationRequest req = new ParamCommunicationRequest(EParamCommunicationRequest.WRITE, remoteId, index, value, false);
		
		controller.addDataToProcess(req);
	}

	@Override
	public synchronized void readParamFromRemote(byte[] remoteId, int index) {
		IParamCommunicationRequest req = new ParamCommunicationRequest(EParamCommunicationRequest.READ, remoteId, index, null, false);
		
		controller.addDataToProcess(req);
	}
	
	

}
