package eu.veltanix.xltp.ui.wizards.newproject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;

/** Workspace job to call the retarget menu option for the given project.
 *  <p>
 *  The job essentially selects the given project in the project explorer and issues
 *  a retarget command on the project. The latter is then handled following the regular
 *  execution path.
 *  </p>
 */
public class RetargetProjectJob extends WorkspaceJob {
	IProject project;
	public RetargetProjectJob(IProject project) {
		super("Retarget Project Job");
		this.project = project;
	}

	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		// Workbench widgets may only be touched on the display thread, so the work runs there.
		// syncExec blocks this job until the selection and command have finished.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				//Select the project in the Project Explorer
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IViewPart view = page.findView("org.eclipse.ui.navigator.ProjectExplorer");
				// If the Project Explorer is not open, or cannot take a selection, nothing is run
				// and the job still reports OK.
				if (!(view instanceof ISetSelectionTarget)) {
					return;
				}
				((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));

				//Run Retarget Device command through handler service
				final String commandId = "eu.veltanix.xltp.ui.commands.RetargetDevice";
				ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
				Command retargetCommand = cmdService.getCommand(commandId);

				IHandlerService handlerService= PlatformUI.getWorkbench().getService(IHandlerService.class);

				try {
					//workaround parameter settings: file path parameter set to empty.
					Parameterization[] parameterizations = new Parameterization[1];
					// If the command id is not defined, getParameter throws NotDefinedException,
					// which the catch below handles.
					parameterizations[0] = new Parameterization(retargetCommand.getParameter("eu.veltanix.xltp.ui.xparFilePath"), "");

					ParameterizedCommand commandpar = new ParameterizedCommand(retargetCommand, parameterizations);
					// With a null trigger event, the handler gets no SWT event.
					handlerService.executeCommand(commandpar,null);
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					// Failures are written both to the platform log and to the global
					// java.util.logging logger. They are not rethrown.
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}});
		// The job returns OK whatever happened on the UI thread.
		return Status.OK_STATUS;
	}
}
