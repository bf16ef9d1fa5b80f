/*
 * Runs requests for one project's object dictionary on a background worker so that callers never
 * block on the work itself. Each public request method wraps a request kind, with a file name or
 * target where needed, and puts it on a queue. The run loop takes requests one at a time and calls
 * the matching base-class operation. The lifecycle must go in order: postConstruct sets the
 * running flag and starts the worker, then requests are accepted, and preDestroy queues
 * SESSION_ENDED, waits for the worker to finish, and drops the queue.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.ERemoteObjectDictionaryControllerRequestKind;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceObjectDictionaryController;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteObjectDictionaryControllerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class RemoteDeviceObjectDictionaryController extends RemoteDeviceObjectDictionaryAbstractModel
		implements IRemoteDeviceObjectDictionaryController {

	/**
	 * Returned by getContext so that the manager can uninject this controller. The run loop also
	 * uninjects from it when it ends.
	 */
	@Inject
	private IEclipseContext context;

	/**
	 * Declared volatile because stopDataProcessing sets it to null on the disposing thread while
	 * the worker and the request methods read it.
	 */
	private volatile LinkedBlockingQueue<IRemoteObjectDictionaryControllerRequest> pipeDataToProcess;

	/**
	 * Only the queue is created here. Requests are ignored until postConstruct sets isRunning,
	 * because addDataToProcess checks that flag.
	 */
	protected RemoteDeviceObjectDictionaryController(IProject project) {
		super(project);
		setName("Remote Device Object Dictionary Controller");
		pipeDataToProcess = new LinkedBlockingQueue<>();
	}

	@PostConstruct
	public void postConstruct() {
		// The flag is set before start so that the run loop does not exit at once.
		isRunning = true;
		start();
	}

	@PreDestroy
	public void preDestroy() {
		Logger.getGlobal().info("Disposing Remote Device Object Dictionary Controller");
		stopDataProcessing();
	}

	/**
	 * SESSION_ENDED goes in behind any pending requests, so those still run before cleanup. join
	 * then waits for run to return. If the wait is interrupted, the error is logged and the queue
	 * is left in place.
	 */
	private void stopDataProcessing() {
		try {
			addNewRequest(ERemoteObjectDictionaryControllerRequestKind.SESSION_ENDED);
			join();
			pipeDataToProcess.clear();
			pipeDataToProcess = null;
			Logger.getGlobal().info("Remote Device Object Dictionary Controller Thread Joined");
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private void addNewRequest(ERemoteObjectDictionaryControllerRequestKind requestType) {
		IRemoteObjectDictionaryControllerRequest req = new RemoteObjectDictionaryControllerRequest(requestType);
		addDataToProcess(req);
	}

	/**
	 * An exception from one request is logged and the loop goes on to the next request. An
	 * interrupt restores the thread's interrupt flag and ends the loop.
	 */
	@Override
	public void run() {
		while (isRunning) {
			try {
				processPipeData();
			} catch (ClassNotFoundException | IOException e) {
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				isRunning = false;
			}
		}
		// Uninjection happens on the worker after the last request, whether the loop ended by
		// SESSION_ENDED or by an interrupt.
		ContextInjectionFactory.uninject(this, context);
		Logger.getGlobal()
				.info("Closing Remote Device Object Dictionary Controller for project " + selectedProject.getName());
	}

	/**
	 * take blocks until a request arrives. Once the queue has been set to null there is no
	 * request, and the method returns without doing anything.
	 */
	private void processPipeData() throws ClassNotFoundException, IOException, InterruptedException {
		IRemoteObjectDictionaryControllerRequest newRequest = null;
		if (pipeDataToProcess != null) {
			newRequest = pipeDataToProcess.take();
		}
		if (newRequest != null) {
			switch (newRequest.getRequestType()) {
			case GET_PARAM_TABLE_MAPPED_OBJECTS:
				retrieveMappableObjectsFromParamTable();
				break;
			case SESSION_ENDED:
				cleanupOdsysDatabase();
				// Clearing the flag makes this the last request that run handles.
				isRunning = false;
				break;
			case UPDATE_ODSYS_FROM_FILE:
				// Uses the file name that changeInputFile attached as the source;
				// updateOdsysFromFile sets no source.
				updateOdsysDataBase(newRequest.getSource());
				break;
			case GET_ODSYS_MAPPED_OBJECTS:
				retrieveMappableObjectsFromOdsys();
				break;
			case UPDATE_ODSYS_DATABASE_OBJECTS:
				buildValueNodesDatabaseFromOdsys();
				break;
			case UPDATE_ODSYS_FILES_LIST:
				updateOdsysFilesList();
				break;
			case GET_REMOTE_ODSYS_FILE:
				getOdsysFromDrive();
				break;
			case GET_ALL_REMOTE_ODSYS_FILE:
				getAllRemoteOdsys();
				break;
			case SAVE_ODSYS_FILE_TO_FILE:
				saveOdsysContentToFile();
				break;
			case UPLOAD_TO_DRIVE:
				uploadOdsysToDrive();
				break;
			case GET_ESI_DATA:
				getEsiDataFromDrive(newRequest.getSource(), newRequest.getTarget());
				break;
			default:
				break;
			}
		}
	}
	/**
	 * A request is dropped without notice when the controller is not running or the queue has been
	 * released. On this unbounded queue, put does not wait for space.
	 */
	private void addDataToProcess(IRemoteObjectDictionaryControllerRequest newRequest) {
		try {
			if (isRunning && pipeDataToProcess != null) {
				pipeDataToProcess.put(newRequest);
			}
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	@Override
	public void getParamTableMappedObjects() {
		addNewRequest(ERemoteObjectDictionaryControllerRequestKind.GET_PARAM_TABLE_MAPPED_OBJECTS);
	}

	@Override
	public void updateOdsysFromFile() {
		addNewRequest(ERemoteObjectDictionaryControllerRequestKind.UPDATE_ODSYS_FROM_FILE);
	}

	@Override
	public void getOdsysMappedObjects() {
		addNewRequest(ERemoteObjectDictionaryControllerRequestKind.GET_ODSYS_MAPPED_OBJECTS);
	}

	@Override
	public void updateOdsysDatabaseObjects() {
		addNewRequest(ERemoteObjectDictionaryControllerRequestKind.UPDATE_ODSYS_DATABASE_OBJECTS);
	}

	@Override
	public Object getContext() {
		return this.context;
	}

	@Override
	public void getAvailableOdsysFiles() {
		addNewRequest(ERemoteObjectDictionaryControllerRequestKind.UPDATE_ODSYS_FILES_LIST);
	}

	@Override
	public void getRemoteOdsysFile() {
		// Without a selected fileName, the request is not queued at all. saveOdsysToFile and
		// uploadToDrive do the same.
		if (fileName != null) {
			addNewRequest(ERemoteObjectDictionaryControllerRequestKind.GET_REMOTE_ODSYS_FILE);
		}

	}

	@Override
	public void getAllRemoteOdsysFile() {
		addNewRequest(ERemoteObjectDictionaryControllerRequestKind.GET_ALL_REMOTE_ODSYS_FILE);
	}

	@Override
	public void saveOdsysToFile() {
		if (fileName != null) {
			addNewRequest(ERemoteObjectDictionaryControllerRequestKind.SAVE_ODSYS_FILE_TO_FILE);
		}
	}

	@Override
	public void uploadToDrive() {
		if (fileName != null) {
			addNewRequest(ERemoteObjectDictionaryControllerRequestKind.UPLOAD_TO_DRIVE);
		}
	}

	@Override
	public void changeInputFile(String fileName) {
		IRemoteObjectDictionaryControllerRequest req = new RemoteObjectDictionaryControllerRequest(
				ERemoteObjectDictionaryControllerRequestKind.UPDATE_ODSYS_FROM_FILE);
		req.setSource(fileName);
		addDataToProcess(req);
	}

	@Override
	public void getEsiData(String fileName, String target) {
		IRemoteObjectDictionaryControllerRequest req = new RemoteObjectDictionaryControllerRequest(
				ERemoteObjectDictionaryControllerRequestKind.GET_ESI_DATA);
		req.setSource(fileName);
		req.setTarget(target);
		addDataToProcess(req);
	}

	@Override
	public byte[] getRemoteId(IProject project) {
		return objectDictionaryFilesService.getRemoteID(project);
	}

	@Override
	public List<IRemoteDeviceMappableElement> getDummyEntriesMappableElements() {
		// Builds a new list of three fixed entries on each call, so callers may change the list
		// they get back.
		List<IRemoteDeviceMappableElement> result = new ArrayList<>();
		result.add(new RemoteDeviceMappableElement((short)5, (byte)0,(byte)8, "Dummy Entry 8 bit"));
		result.add(new RemoteDeviceMappableElement((short)6, (byte)0,(byte)16, "Dummy Entry 16 bit"));
		result.add(new RemoteDeviceMappableElement((short)7, (byte)0,(byte)32, "Dummy Entry 32 bit"));
		return result;
	}
	
}
