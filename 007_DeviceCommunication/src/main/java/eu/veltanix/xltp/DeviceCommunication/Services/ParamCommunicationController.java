package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IParamCommunicationRequest;
import eu.veltanix.xltp.DeviceCommunication.provider.Activator;
import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolParamDBAnswer;
import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolParamDBWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Manage the communication with the native code for the management of parameters.
 */
public class ParamCommunicationController extends Thread {

	private volatile boolean isRunning;
	private volatile LinkedBlockingQueue<IParamCommunicationRequest> pipeDataToProcess;

	/**
	 * Native wrapper to be used for executing the requests.
	 */
	private ProtocolParamDBWrapper nativeWrapper=new ProtocolParamDBWrapper();
	

	/**
	 * Event Admin used to notify a request failure in the contact with the devices.
	 */
	private volatile EventAdmin broker;

	public ParamCommunicationController() {
		this.setName("ParamCommunicationController");
		pipeDataToProcess = new LinkedBlockingQueue<>();

		// The EventAdmin is looked up once and kept for the life of the controller.
		ServiceReference<EventAdmin> ref=Activator.getContext().getServiceReference(EventAdmin.class);
		 broker = Activator.getContext().getService(ref);
		 
		isRunning = true;
		// The thread starts last, once the queue, broker and flag are set, so run() sees them all.
		start();
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				processPipeData();

			} catch (InterruptedException e) {
				// The interrupt status is restored; the loop then ends once isRunning is false.
				Thread.currentThread().interrupt();
			}
		}
		Logger.getGlobal().warning("Finalize ProtocolParam");
		nativeWrapper = null;
	}
	

	/**
	 * This method will take the next task to process from the queue and execute
	 * it.
	 * 
	 * @throws InterruptedException
	 */
	private void processPipeData() throws InterruptedException {

		IParamCommunicationRequest request = null;
		//Take the request from the queue.
		request = pipeDataToProcess.take();
		
		//If there is a valid request manage it.
		if (request != null) {
			// take() blocks until a request arrives, so requests run one at a time on this thread,
			// in the order they were queued.
			manageRequest(request);
		}
	}

	/**
	 * Execute the specified param request.
	 * @param request
	 */
	private void manageRequest(IParamCommunicationRequest request){
		// This stays null when the call succeeds, for kinds with no case, and when the wrapper
		// throws. Exceptions are only logged and never produce a failure event.
		IRemoteImageControllerRequest failureCommunication=null;
		try {
			//Manage the request depending on its type.
			switch (request.getType()) {
			case CONNECT:
				if(!nativeWrapper.connectRemoteHw(request.getRemoteID()))
					failureCommunication=new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.FAILED_CONNECT, request.getRemoteIndex(), request.getValue(), request.getStatus());
				break;
			case DISCONNECT:
				if(!nativeWrapper.disconnectRemoteHw(request.getRemoteID()))
					failureCommunication=new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.FAILED_DISCONNECT, request.getRemoteIndex(), request.getValue(), request.getStatus());
				break;
			case GETSIGNATURE:
				if(!nativeWrapper.getParameterSignature(request.getRemoteID()))
					failureCommunication=new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.FAILED_GETSIGNATURE, request.getRemoteIndex(), request.getValue(), request.getStatus());
				break;
			case STORE:
				if(!nativeWrapper.storeParameters(request.getRemoteID()))
					failureCommunication=new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.FAILED_STORE, request.getRemoteIndex(), request.getValue(), request.getStatus());
				break;
			case WRITE:
				if(!nativeWrapper.writeParameter(request.getRemoteID(), request.getRemoteIndex(), request.getValue()))
					failureCommunication=new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.FAILED_WRITE, request.getRemoteIndex(), request.getValue(), request.getStatus());
				break;
			case READ:
				if(!nativeWrapper.readParameter(request.getRemoteID(), request.getRemoteIndex()))
					failureCommunication=new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.FAILED_READ, request.getRemoteIndex(), request.getValue(), request.getStatus());
				break;
			default:
				break;				}
		} catch (WrapperException e) {
			//Notify the exception.
			String message = e.getMessage()+" in param communication with operation "+request.getType().name()+" on remote device "+DatatypeConverter.printHexBinary(e.getRemoteId());
			Logger.getGlobal().warning(message);
		}
		catch(Exception exception) {
			//Notify the exception
			Logger.getGlobal().warning(exception.getMessage());
		}
		
		//If necessary notify the failure of communications with the remote device.
			if (failureCommunication!=null) {
				// Handlers read the device ID under REMOTE_ID and the failed-request answer under
				// COMMUNICATION_FAILURE.
				Map<String, Object> eventContent = new HashMap<>();
				eventContent.put("REMOTE_ID", request.getRemoteID());
				eventContent.put("COMMUNICATION_FAILURE", failureCommunication);
				
				// sendEvent delivers to the handlers before returning, so slow handlers delay the
				// next queued request.
				broker.sendEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC/FAILED_REMOTE_REQUEST",eventContent));
			}

		}	


	/**
	 * Add param request to the pipe requests.
	 * @param newValue The parameter task to execute.
	 */
	public void addDataToProcess(IParamCommunicationRequest newValue) {
		try {
			// If the calling thread is interrupted, the request is dropped and only logged.
			pipeDataToProcess.put(newValue);
		} catch (InterruptedException e) {
			//Notify the exception.
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

		}
	}
	
	/**
	 * Stop running the thread for requests processing.
	 */
	public void stopDataProcessing(){
		// The flag is cleared before the interrupt so that the worker, woken out of take(), leaves
		// its loop instead of waiting for the next request.
		isRunning = false;
		interrupt();
		try {
			// The queue is cleared only after the worker has ended, so run() never reads a null
			// queue.
			join();
			pipeDataToProcess = null;
			Logger.getGlobal().info("Param communication controller thread joined.");
		} catch (InterruptedException e) {
			//Notify the exception.
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

		}
		
	}



}
