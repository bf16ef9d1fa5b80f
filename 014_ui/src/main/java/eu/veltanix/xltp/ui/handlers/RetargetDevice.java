/*
 * Retargets the device bound to the selected project, using either the content of an xpar file
 * named by a command parameter or a remote device the user picks. execute first pulls its services
 * from the window's Eclipse context. It then closes any open param table editor for that project,
 * offering to save first, and passes the chosen input to the retarget service. The merge result is
 * published on the EventAdmin, and id conflicts during remote selection are reported the same way.
 * The three fields are set by execute and read by the private helpers, so those helpers work only
 * after execute has filled them.
 */
package eu.veltanix.xltp.ui.handlers;

import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;
import eu.veltanix.xltp.ui.Services.IGUIMessage;
import eu.veltanix.xltp.ui.fxMultiPageEditor.FXParamsMultiPageEditorPart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * @formatter:off 
 * Handler to retarget the PHASE motor device, either from an xpar file or
 *            from a selected remote device.
 */

public class RetargetDevice extends XltpAbstractHandler implements IHandler {

	private ICoreCommunication coreCommService;
	private IXltpProjectPreferences projectPreferenceService;
	private EventAdmin eventAdmin;

	public RetargetDevice() {
		super();
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		// unused method
	}

	@Override
	public void dispose() {
		// unused method
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IGUIMessage guiMessageService = (IGUIMessage) getObjectFromEventContext(event, IGUIMessage.class);

		// The parameter is optional; when it is absent or empty, the handler falls back to remote
		// device selection.
		String xparFilePath = null;
		// null possible
		Object objXParFilePos = event.getParameter("eu.veltanix.xltp.ui.xparFilePath");
		if (objXParFilePos != null)
			xparFilePath = (String) objXParFilePos;

		coreCommService = (ICoreCommunication) getObjectFromEventContext(event, ICoreCommunication.class);
		projectPreferenceService = (IXltpProjectPreferences) getObjectFromEventContext(event,
				IXltpProjectPreferences.class);
		eventAdmin = (EventAdmin) getObjectFromEventContext(event, EventAdmin.class);
		IXltpRetargetDevice retargetDeviceService = (IXltpRetargetDevice) getObjectFromEventContext(event,
				IXltpRetargetDevice.class);
		IXltpParamTableXPARFile xParFileService = (IXltpParamTableXPARFile) getObjectFromEventContext(event,
				IXltpParamTableXPARFile.class);

		IProject selectedProject = getProjectFromExecutionEvent(event);

		// Verify if the parameter table edito is currently open: if it
		// is open, close it!
		// ******************************************************************

		IWorkbenchPage page = null;
		// Prefers the page of the site that triggered the command, falling back to the active page
		// of the workbench's active window.
		IWorkbenchSite site = HandlerUtil.getActiveSite(event);
		if (site != null)
			page = site.getPage();
		else
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		IEditorReference[] editors = page.findEditors(null,
				"eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor", IWorkbenchPage.MATCH_ID);

		for (IEditorReference reference : editors) {
			// getEditor(false) does not restore the editor, so references to editors not yet
			// instantiated give null and are skipped.
			FXParamsMultiPageEditorPart part = (FXParamsMultiPageEditorPart) reference.getEditor(false);
			if (part == null)
				continue;
			// Only editors whose input file lies in the selected project are closed; with no
			// selected project nothing is closed.
			if (selectedProject != null
					&& selectedProject.equals(((IFileEditorInput) part.getEditorInput()).getFile().getProject())) {
				if (part.isDirty()) {
					String message = "Pending changes are present in param table editor.\n"
							+ "Do you want to save these changes before to perform device retarget?\n"
							+ "Unsaved changes will be lost.";

					IGUIMessage.ExitCommand mesgRetVal = guiMessageService.createSyncYesNoCancelBox(message);

					// Cancel aborts the whole command before any retarget happens and leaves the
					// editor open.
					if (mesgRetVal == IGUIMessage.ExitCommand.CANCEL)
						return null;

					// Yes saves without a further prompt; No clears the dirty flag, so the pending
					// changes are dropped when the editor closes.
					if (mesgRetVal == IGUIMessage.ExitCommand.YES) {
						page.saveEditor(part, false);
					} else {
						part.setDirty(false);
					}
				}
				page.closeEditor(part, false);
			}
		}

		if (selectedProject != null) {
			// ******************************************************************
			// If an xpar file path is present, it is used to retarget the device
			// otherwise the connected remote device is probed and retargeted (if
			// allowed)
			// ******************************************************************

			InputStream mergeDataSource = null;
			boolean remoteDeviceSelected = false;

			// An empty path is treated like a missing one.
			if (xparFilePath != null && !xparFilePath.equals("")) {
				try {
					mergeDataSource = xParFileService.getXParContentStream(xparFilePath);
				} catch (CoreException | IOException e) {
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}

			// Remote selection is requested only when no xpar stream is available; in that case
			// the retarget service is later called with a null stream.
			if (mergeDataSource == null)
				remoteDeviceSelected = requestRemoteDeviceSelection(selectedProject);

			// If one input mode is selected, retarget process starts.
			// Resulting data (merge result) will be sent via EventAdmin
			if (remoteDeviceSelected || mergeDataSource != null) {
				// If no stream was read and remote selection returned false, nothing is retargeted
				// and no event is sent.
				IXltpMergeResult mergeResult = retargetDeviceService.retargetDevice(selectedProject, mergeDataSource);
				sendMergeResult(selectedProject, mergeResult);
			}
		}
		return null;
	}

	/**
	 * Loops on selectRemoteDevice until a usable id is picked or selection ends. A null id, or one
	 * equal to sixteen zero bytes, stops the loop and returns false. An id that
	 * isRemoteIdInConflict reports as claimed by another project posts an error message event and
	 * repeats the selection. An id without a conflict is stored as the project's remote id, and
	 * the method returns true.
	 */
	private boolean requestRemoteDeviceSelection(IProject project) {
		boolean result = false;
		byte rmtId[] = null;
		boolean selectionDone = false;

		while (!selectionDone) {
			// Remote device discovery
			rmtId = coreCommService.selectRemoteDevice();

			if (rmtId == null) {
				break;
			} else if (!Arrays.equals(rmtId, new byte[16])) {
				// The remote tag has been found.. now, is this tag already in
				// use by another opened project??
				IProject conflictingRemoteIdProject = projectPreferenceService.isRemoteIdInConflict(rmtId);
				if (conflictingRemoteIdProject != null) {
					// Remote ID already in use... re-try selection
					String message = "Selected remote Id is already assigned to project "
							+ conflictingRemoteIdProject.getName() + ".\n"
							+ "Select a different device or close the above project before to retarget device.\n";
					Map<String, Object> eventContent = new HashMap<>();
					eventContent.put("ERROR_MESSAGE", message);
					// sendEvent delivers synchronously, so listeners see the message before the
					// next selection request.
					Event e = new Event("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE", eventContent);
					eventAdmin.sendEvent(e);
				} else {
					selectionDone = true;
					result = true;
					projectPreferenceService.setRemoteID(project, rmtId);
				}
			} else {
				selectionDone = true;
			}
		}

		return result;
	}

	/**
	 * Publishes the project and the merge result synchronously under the request topic;
	 * mergeResult is put into the map exactly as returned by the retarget service.
	 */
	private void sendMergeResult(IProject project, IXltpMergeResult mergeResult) {
		Map<String, Object> eventContent = new HashMap<>();
		eventContent.put("SELECTED_PROJECT", project);
		eventContent.put("MERGE_RESULT", mergeResult);
		eventAdmin.sendEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC/REQ/MERGERESULT", eventContent));
	}

	@Override
	public boolean isEnabled() {
		// by default the handler handles the command
		return true;
	}

	@Override
	public boolean isHandled() {
		// The handler is handling the command
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		// unused method
	}
}
