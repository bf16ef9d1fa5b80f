/*
 * Shows SWT message boxes for other components and answers three broker event topics with boxes of
 * its own. Boxes that do not wait are queued on the UI thread with asyncExec and return at once.
 * Boxes that wait run through showSyncMessageBox with syncExec and leave the pressed button's ID
 * in confirmBoxResult, which the caller reads right after. A SAVE_PENDING event asks a Yes/No
 * question and posts the answer back through EventAdmin under a reply topic.
 */
package eu.veltanix.xltp.ui.Services;

import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

@Component(property= {
		EventConstants.EVENT_TOPIC + "=REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE",
		EventConstants.EVENT_TOPIC + "=REMOTE_DEV_DATA_BROKER_TOPIC/SAVE_PENDING",
		EventConstants.EVENT_TOPIC + "=REMOTE_DEV_DATA_BROKER_TOPIC/ANS/MERGE_RESULT_INFO_MESSAGE"
	 }		
)
public class GUIMessage implements IGUIMessage, EventHandler {
	// Bound by the reference setter and used only to post the save-pending reply, so it must be
	// set before a SAVE_PENDING event arrives.
	EventAdmin eventAdmin;

	@Reference
	public synchronized void setEventAdmin(EventAdmin eventAdmin)
	{
		this.eventAdmin = eventAdmin;
	}
	public synchronized void unsetEventAdmin(EventAdmin eventAdmin)
	{
		// Clears the field only when the service being unbound is the one held, so a replacement
		// bound earlier is kept.
		if(this.eventAdmin==eventAdmin)
			this.eventAdmin= null;
	}
	
	@Activate
	public void activate() {
	}
	
	@Deactivate
	public void deactivate() {

	}
	
	@Override
	public void createAlertBoxFromException(Throwable source)
	{
		var cause= source;
		StackTraceElement trace= cause.getStackTrace()[0];
		// The full exception is logged at SEVERE under the class and method of its top stack frame
		// before any box is shown.
		Logger.getGlobal().logp(Level.SEVERE, trace.getClassName(), trace.getMethodName(), cause.getMessage(), cause);
		if (!(cause instanceof NullPointerException)) {
			// Walks down to the first cause that carries a message, stopping at the deepest cause;
			// for example, a wrapper with a null message around an IOException("disk full") shows
			// "disk full", and if no cause has a message the last one's toString is shown.
			while(cause.getMessage()==null && cause.getCause()!=null) {
				cause= cause.getCause();
			}
			createAlertBox(cause.getMessage()!=null ? cause.getMessage() : cause.toString());
		}
		else {
			// A NullPointerException gets fixed text instead of its message, and the source is
			// logged again with its top frame.
			createAlertBox("Null pointer exception");
			StackTraceElement sourcetrace= source.getStackTrace()[0];
			Logger.getGlobal().logp(Level.SEVERE, sourcetrace.getClassName(), sourcetrace.getMethodName(), source.getMessage(), source);
		}			
	}

	public boolean createSyncConfirmBox(String message)
	{
		showSyncMessageBox(message, SWT.APPLICATION_MODAL | SWT.OK | SWT.CANCEL| SWT.ICON_QUESTION);
		// confirmBoxResult is written inside the syncExec call, so here it holds this box's
		// button; Cancel gives false.
		if(confirmBoxResult== SWT.OK)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean createSyncYesNoBox(String message) {
		showSyncMessageBox(message, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO| SWT.ICON_WARNING);
		if(confirmBoxResult== SWT.YES)
			return true;
		else
			return false;
	}
	
	@Override
	public ExitCommand createSyncYesNoCancelBox(String message) {
		showSyncMessageBox(message, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO| SWT.CANCEL| SWT.ICON_WARNING);
		// Any button ID other than YES or NO maps to CANCEL.
		if(confirmBoxResult== SWT.YES)
			return ExitCommand.YES;
		else if(confirmBoxResult== SWT.NO)
			return ExitCommand.NO;
		else
			return ExitCommand.CANCEL;
	}
	
	@Override
	public void createAlertBox(String message)
	{
		showMessageBox(message, SWT.ICON_ERROR|SWT.OK);
	}

	@Override
	public void createInfoBox(String message)
	{
		createInfoBox(message, SWT.OK | SWT.ICON_INFORMATION);
	}

	@Override
	public void createInfoBox(String message, int options)
	{
		showMessageBox(message, options);
	}

	// Can be called from any thread and returns before the box appears; APPLICATION_MODAL and OK
	// are always added to kind.
	private void showMessageBox(final String message, final int kind) {
		final var boxMessage= message;
		var display = Display.getDefault();
		Runnable messageRunnable = new Runnable() {
			public void run() {
				// create the message box
				var alertBox = new MessageBox(new Shell(display),  SWT.APPLICATION_MODAL|SWT.OK|kind);
				alertBox.setText("  XLTP IDE");
				alertBox.setMessage(boxMessage);
				alertBox.open();
			}
		};
		// this runs the runnable asynchronously
		display.asyncExec(messageRunnable);
	}
	
	
	
	@Override
	public void createSyncInfoBox(final String message, final int options) {
		showSyncMessageBox(message, options);
	}
	
	// Button ID of the most recent waiting box, shared by every synchronous method and
	// handleEvent.
	int confirmBoxResult= 0;

	private void showSyncMessageBox(final String message, final int kind) {
		var display = Display.getDefault();

		// Blocks the calling thread until the user closes the box; kind is used as given, with no
		// style bits added.
		display.syncExec(new Runnable() {
		    public void run() {
				var alertBox = new MessageBox(new Shell(display), kind );
				alertBox.setText("  XLTP IDE");
				alertBox.setMessage(message);
				confirmBoxResult= alertBox.open();
		    }
		});
	}

	@Override
	public void createSyncAlertBox(String message) {
		showSyncMessageBox(message, SWT.APPLICATION_MODAL|SWT.ICON_ERROR|SWT.OK);
	}

	@Override
	public void handleEvent(Event event) {
		String topic = event.getTopic();
		// Topic strings must match the component's EVENT_TOPIC properties exactly; any other topic
		// does nothing.
		if(topic.equals("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE"))
		{
			String message= (String)event.getProperty("ERROR_MESSAGE");
			showSyncMessageBox(message, SWT.APPLICATION_MODAL|SWT.ICON_ERROR|SWT.OK);
		}
		else if(topic.equals("REMOTE_DEV_DATA_BROKER_TOPIC/SAVE_PENDING"))
		{
			IProject project= (IProject)event.getProperty("SELECTED_PROJECT");
			String message= (String)event.getProperty("SAVE_MESSAGE");
			// Blocks event delivery until answered; YES becomes true, anything else false, and the
			// reply carries the same project.
			showSyncMessageBox(message, SWT.APPLICATION_MODAL|SWT.ICON_WARNING|SWT.YES|SWT.NO);
			boolean userReply = (confirmBoxResult== SWT.YES);
			postSaveDataUserReplyMessage(project, userReply);
		}
		else if(topic.equals("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/MERGE_RESULT_INFO_MESSAGE"))
		{
			var mergeResult= (IXltpMergeResult)event.getProperty("MERGE_RESULT");
			// Merge result messages do not wait; the result's own style bits are ORed onto the
			// base style.
			int options= (1 << 24) | SWT.APPLICATION_MODAL | SWT.OK;
			options|= mergeResult.getOptions();
			this.createInfoBox(mergeResult.getMessage(), options);
		}
	}
	
	private void postSaveDataUserReplyMessage(IProject project, boolean userReply)
	{
		final Map<String, Object> eventContent= new HashMap<>();
		eventContent.put("SELECTED_PROJECT", project);
		eventContent.put("SAVE_DATA_USER_REPLY", userReply);

		// postEvent delivers asynchronously, so handleEvent returns without waiting for the
		// reply's listeners.
		eventAdmin.postEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/SAVE_PENDING_USER_REPLY", eventContent));		
	}
}
