/*
 * Handles parameter-table merge results that arrive on two broker topics. For a merge started from
 * a menu command, the match level decides whether the data is stored at once, a message is shown,
 * or the user is asked about parameters that failed to merge. For a device retarget, only an ID
 * mismatch is handled: the user is asked, and the result, marked accepted or left as it was, is
 * posted back under a reply topic. createMergeResultWindow and open share the parent and
 * mergeDialog fields, must run in that order on the UI thread, and are used only when the result
 * lists exceptions. Storing imports the cached table first and then saves the parameter values.
 */
package eu.veltanix.xltp.ui.Services;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.ui.common.ParamTableMergeResultTableLabelProvider;
import eu.veltanix.xltp.ui.common.TableDialogForMergeResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

@Component(property= {
		EventConstants.EVENT_TOPIC + "=REMOTE_DEV_DATA_BROKER_TOPIC/REQ/MERGERESULT",
		EventConstants.EVENT_TOPIC + "=REMOTE_DEV_DATA_BROKER_TOPIC/ANS/USER_MANAGE_MERGE_RESULT",
	}		
)

public class MergeResultService implements IMergeResultService, EventHandler
{
	// Shell created by createMergeResultWindow; open() uses it as the parent of the fallback box.
	private Shell parent;
	// Built only when the result lists exceptions; open() shows it whenever it is non-null.
	private TableDialogForMergeResult mergeDialog;
	final private String mergeWindowLabel= "Merge operation result";
	final private String mergeWindowHeaders[]= {"Name", "Value", "Reason"};
	final private String mergeWindowHeader= "Failed to merge the following local parameters:";
	final private String mergeWindowFooter= "Proceeding in the device re-targetting will result in loss of all above parameters: proceed?";
	// Row count handed to the dialog, reset to 10 each time the window is prepared.
	private int numberOfVisibleLines;
	
	private EventAdmin eventAdmin;
	private IParamTableFilesService paramTableFilesService;
	private IXltpParamValuesXMLFile paramTableSaveFileService;
	private IGUIMessage guiMessageService;


	@Reference
	public synchronized void setEventAdminService(EventAdmin eventAdmin)
	{
		this.eventAdmin = eventAdmin;
	}
	public synchronized void unsetEventAdminService(EventAdmin eventAdmin)
	{
		// Clears the field only when the service being unbound is the one held.
		if(this.eventAdmin==eventAdmin)
			this.eventAdmin= null;
	}

	@Reference
	public synchronized void setParamTableFilesService(IParamTableFilesService paramTableFilesService)
	{
		this.paramTableFilesService = paramTableFilesService;
	}
	public synchronized void unsetParamTableFilesService(IParamTableFilesService paramTableFilesService)
	{
		if(this.paramTableFilesService==paramTableFilesService)
			this.paramTableFilesService= null;
	}
	
	@Reference
	public synchronized void setParamTableSaveFileService(IXltpParamValuesXMLFile paramTableSaveFileService)
	{
		this.paramTableSaveFileService= paramTableSaveFileService;
	}
	public synchronized void unsetParamTableSaveFileService(IXltpParamValuesXMLFile paramTableSaveFileService)
	{
		if(this.paramTableSaveFileService==paramTableSaveFileService)
			this.paramTableSaveFileService= null;
	}
	
	@Reference
	public synchronized void setGuiMessageService(IGUIMessage guiMessageService)
	{
		this.guiMessageService= guiMessageService;
	}
	public synchronized void unsetGuiMessageService(IGUIMessage guiMessageService)
	{
		if(this.guiMessageService==guiMessageService)
			this.guiMessageService= null;
	}
	
	
	
	/**
	 * Prepares the dialog listing the local parameters that failed to merge, if there are any
	 * 
	 * @param xltp_project	project the merge refers to
	 * @param display	display used to create the dialog's shell
	 * @param mergeResult	result of the merge operation
	 */
	private void createMergeResultWindow(IProject xltp_project, Display display, IXltpMergeResult mergeResult)
	{
		numberOfVisibleLines= 10;
		parent= new Shell(display);
		
		List<XmlInvalidDataException> mergeErrors= mergeResult.getExceptions();
		
		if(mergeErrors.size()>0)
		{
			// One table row per XmlInvalidDataException, with the Name, Value and Reason columns
			// filled by the label provider; for example, three failed parameters give three rows
			// in an 800-wide dialog that shows up to 10 lines.
			XmlInvalidDataException[] mergeInvalidData= mergeErrors.toArray(
					new XmlInvalidDataException[mergeErrors.size()]);
			mergeDialog = new 
				TableDialogForMergeResult(parent, mergeWindowLabel, mergeWindowHeaders, 
						new ParamTableMergeResultTableLabelProvider(), 
						mergeInvalidData, 800, numberOfVisibleLines, 
						mergeWindowHeader, mergeWindowFooter, false);
		}
	}
	
	// Returns the ID of the button the user pressed; callers compare it with SWT.OK, so Cancel or
	// any other ID means the merged data is not kept.
	private int open()
	{
		int result= 0;
		
		if(mergeDialog!=null)
		{
			result= mergeDialog.open();
		}
		else
		{
			// With no dialog built, a generic warning with OK and Cancel asks whether to save.
			var msg = new MessageBox(parent.getShell(), (1 << 24) | SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
	        msg.setText("Merge performed");
	        msg.setMessage("Param Table has been modified.\nDo you want to save?\n");
	        result= msg.open();
		}

		return result;
	}

	@Override
	public void handleEvent(Event event) {
		String topic= event.getTopic();
		
		// Topic strings must match the component's EVENT_TOPIC properties; other topics are
		// ignored.
		if(topic.equals("REMOTE_DEV_DATA_BROKER_TOPIC/REQ/MERGERESULT"))
		{
			this.handleMergeFromMenuCommandHandler(event);
		}
		
		else if(topic.equals("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/USER_MANAGE_MERGE_RESULT"))
		{
			this.handleMergeFromRemoteDeviceImageModelRetarget(event);
		}
	}
	
	private void handleMergeFromMenuCommandHandler(Event event)
	{
		var display = Display.getDefault();
		IProject xltp_project= (IProject)event.getProperty("SELECTED_PROJECT");
		var mergeResult= (IXltpMergeResult)event.getProperty("MERGE_RESULT");

		// Base style for the message cases below, with the result's own style bits ORed in.
		int options= (1 << 24) | SWT.APPLICATION_MODAL | SWT.OK;
		options|= mergeResult.getOptions();
		var mergeMatchLevel= mergeResult.getMatchLevel();
		
		// Full match and an invalid merge data source store directly, the message cases do not
		// wait, and SYSTEM_ERROR waits; levels not listed, such as DATA_MERGE_ACCEPTED, do
		// nothing.
		switch(mergeMatchLevel)
		{
			case PROJECT_FULL_MATCH:
				storeParamTableAndXParToProject(xltp_project, mergeResult);
				break;
				
			case PROJECT_UUID_MISMATCH:
				guiMessageService.createInfoBox(mergeResult.getMessage(), options);
				break;
				
			case PARAM_TABLE_ID_MISMATCH:
				
				// syncExec runs the dialog on the UI thread and holds this handler until the user
				// answers; with no exceptions saveData stays true and the data is stored without
				// asking.
				display.syncExec( new Runnable(){ public void run(){
					
					
					boolean saveData= true;
					if(mergeResult.getExceptions().size()>0)
					{
						createMergeResultWindow(xltp_project, display, mergeResult);
						saveData= (open()==SWT.OK);
					}
					
					if(saveData)
					{
						// Marked accepted before storing, because storing may change the level to
						// SYSTEM_ERROR if it fails.
						mergeResult.setMergeMatchLevel(EMergeMatchLevel.DATA_MERGE_ACCEPTED);
						storeParamTableAndXParToProject(xltp_project, mergeResult);
					}
				}});
				break;
				
			case INVALID_REMOTE_ID:		
				guiMessageService.createInfoBox(mergeResult.getMessage(), options);
				break;

			case INVALID_MERGE_DATA_SOURCE:
				storeParamTableAndXParToProject(xltp_project, mergeResult);
				break;
				
			case INVALID_PARAM_TABLE_DATA_SOURCE:		
				guiMessageService.createInfoBox(mergeResult.getMessage(), options);
				break;

			case SYSTEM_ERROR:
				guiMessageService.createSyncInfoBox(mergeResult.getMessage(), options);
				break;
		}
	}
	
	
	private void handleMergeFromRemoteDeviceImageModelRetarget(Event event)
	{
		var display = Display.getDefault();
		final IProject xltp_project= (IProject)event.getProperty("SELECTED_PROJECT");
		final var mergeResult= (IXltpMergeResult)event.getProperty("MERGE_RESULT");

		var mergeMatchLevel= mergeResult.getMatchLevel();
		
		switch(mergeMatchLevel)
		{
			case PARAM_TABLE_ID_MISMATCH:
				
				// asyncExec lets the handler return at once; the answer leaves later through the
				// posted event.
				display.asyncExec( new Runnable(){ public void run(){
					
					
					boolean saveData= true;
					if(mergeResult.getExceptions().size()>0)
					{
						createMergeResultWindow(xltp_project, display, mergeResult);
						saveData= (open()==SWT.OK);
					}
					
					if(saveData)
					{
						mergeResult.setMergeMatchLevel(EMergeMatchLevel.DATA_MERGE_ACCEPTED);
					}
					
					// Posted whether or not the user accepted, so a declined result goes back
					// still marked PARAM_TABLE_ID_MISMATCH.
					postUserAnswerMergeResultMessageToBroker(xltp_project, mergeResult);
				}});
				break;
				
			// Any other match level on the retarget topic is ignored.
			default:
				break;
		}
	}
	
	private void postUserAnswerMergeResultMessageToBroker(IProject xltp_project, IXltpMergeResult mergeResult)
	{
		final Map<String, Object> eventContent= new HashMap<>();
		eventContent.put("SELECTED_PROJECT", xltp_project);
		eventContent.put("MERGE_RESULT", mergeResult);

		eventAdmin.postEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/USER_ANSWER_MERGE_RESULT", eventContent));
	}
	
	private void storeParamTableAndXParToProject(IProject xltp_project, IXltpMergeResult mergeResult)
	{
		IXmlRootNode rootNode= mergeResult.getXmlRootNode();
		// A result without an XML root node stores nothing and shows nothing.
		if(rootNode!=null)
		{
			try {
				// The cached table named by the root node's ID is imported first; if that throws,
				// the parameter values are not saved.
				String paramTableId= rootNode.getProjectIdentity().getParamTableId();
				paramTableFilesService.importParamTableFromCache(xltp_project, paramTableId);
	        	paramTableSaveFileService.saveParamDataToFile(xltp_project, rootNode);
			} catch (IOException | CoreException e) {
				// The failure goes to the workspace plugin log and the global logger, the result
				// is set to SYSTEM_ERROR for any holder of it, and an error box is shown without
				// waiting.
				IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				mergeResult.setMergeMatchLevel(EMergeMatchLevel.SYSTEM_ERROR);
				guiMessageService.createInfoBox("Failed to save the Param Table: " + e.getMessage(),
						(1 << 24) | SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
			}		
		}
	}
}
