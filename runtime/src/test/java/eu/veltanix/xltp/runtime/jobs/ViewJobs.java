package eu.veltanix.xltp.runtime.jobs;

import static eu.veltanix.xltp.runtime.jobs.JobsStartup.check;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.page;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.settle;
import static eu.veltanix.xltp.runtime.jobs.JobsStartup.ui;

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
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("eu.veltanix.xltp.ui.commands.SwitchToPhaseMotorPerspective", null));
		settle(500);
		check(XLTP_PERSPECTIVE.equals(ui(() -> page().getPerspective().getId())), "the XLTP perspective is not active");
		for (String view : new String[] { "eu.veltanix.xltp.ui.SystemStatusView", "eu.veltanix.xltp.ui.XLTPLogViewIdentifier" }) {
			IViewPart part = ui(() -> page().showView(view));
			check(part != null, view + " does not show");
		}
	}
}
