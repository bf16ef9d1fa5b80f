package eu.veltanix.xltp.runtime.jobs;

import static eu.veltanix.xltp.runtime.jobs.JobsStartup.check;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.page;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.settle;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.ui;

import java.lang.reflect.Field;
import java.util.logging.Logger;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The IDE's perspective and views, one public job a method, run inside the running IDE by {@link JobsStartup}.
 * A job throws when it does not give what the user should see.
 */
public class ViewJobs {

	static final String XLTP_PERSPECTIVE = "eu.veltanix.xltp.ui.xltpSysManPerspective";

	/** The toolbar's switch perspective command opens the XLTP System Manager perspective with its views. */
	public void switchPerspective() throws Exception {
		// Going through the handler service runs the command's handler as a toolbar press does.
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("eu.veltanix.xltp.ui.commands.SwitchToPhaseMotorPerspective", null));
		settle(500);
		check(XLTP_PERSPECTIVE.equals(ui(() -> page().getPerspective().getId())), "the XLTP perspective is not active");
		for (String view : new String[] { "eu.veltanix.xltp.ui.SystemStatusView", "eu.veltanix.xltp.ui.XLTPLogViewIdentifier" }) {
			IViewPart part = ui(() -> page().showView(view));
			check(part != null, view + " does not show");
		}
	}

	/**
	 * The XLTP Log view shows what the program has logged since its start (the device libraries loaded) and follows
	 * the records logged after it opened.
	 */
	public void logView() throws Exception {
		IViewPart view = ui(() -> page().showView("eu.veltanix.xltp.ui.XLTPLogViewIdentifier"));
		// getDeclaredField looks only in the view's own class, so the field must be declared there
		// and not in a superclass.
		Field field = view.getClass().getDeclaredField("logText");
		field.setAccessible(true);
		StyledText log = (StyledText) field.get(view);
		String shown = ui(() -> log.getText());
		check(shown.contains("Loading CoreMgm from"), "the log view does not show the start of the program: " + shown);

		// The record goes to the global logger after the view has opened. The check then looks for
		// the level and the message as the view shows them, which proves the view follows later
		// records.
		Logger.getGlobal().info("log view job record");
		// The view may add records later than this call, so the UI queue is run before the text is
		// read again.
		settle(500);
		check(ui(() -> log.getText()).contains("INFO: log view job record"), "the log view does not follow the log");
	}
}
