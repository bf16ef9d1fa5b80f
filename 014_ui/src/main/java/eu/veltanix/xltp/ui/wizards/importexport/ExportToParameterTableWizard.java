/*
 * Exports the parameter table of the project selected in the Project Explorer to an xpar file
 * chosen on the wizard's single page. init injects the services from the workbench's Eclipse
 * context and records whether the selected project has the XLTP nature. addPages uses that flag to
 * show either the export page or an error page, and performFinish repeats the same check before it
 * reads the page. The outcome is reported to the user through a message box, not through the
 * return value.
 */
package eu.veltanix.xltp.ui.wizards.importexport;

import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;
import eu.veltanix.xltp.ui.Services.IGUIMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;

public class ExportToParameterTableWizard extends Wizard implements IExportWizard {
	
	/**
	 * Holds either the export page or the error page. performFinish casts it to the export page
	 * only after the same project and nature check that addPages used to pick it.
	 */
	private WizardPage pageOne;
	private IEclipseContext context;

	@Inject
	private IXltpParamTableXPARFile parameterTableFileXParService;
	
	@Inject
	private IXltpRetargetDevice retargetDeviceService;
	
	@Inject
	private IGUIMessage guiMessageService;
	
	@Inject
	private IXltpProjectManagement projectManagement;
	
	private IProject project;
	/**
	 * Stays false when no project is selected or when the nature query throws, so the wizard then
	 * offers only the error page.
	 */
	private boolean correctNature = false;
	private IWorkbench workbench;

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    	this.workbench = workbench;
    	context = workbench.getService(IEclipseContext.class);
		// Injection has to run before getXLTPNatureId is called below, because projectManagement
		// is an injected field.
		ContextInjectionFactory.inject(this, context);
		project = getSelectedProject();
		try {
			correctNature = project != null && project.hasNature(projectManagement.getXLTPNatureId());
		} catch (CoreException e) {
			correctNature = false;
		}
	}
	
	@Override
	public String getWindowTitle() {
		return "Export Parameter Table to file";
	}

	@Override
	public void addPages() {
		if (this.project != null && correctNature) {
			pageOne = new ExportToParameterTablePageOne("exportPageOne");
		} else {
			pageOne = new WizardPageErrorProjectSelection("exportPageOne");
		}
		addPage(pageOne);
		ContextInjectionFactory.inject(pageOne, context);
	}


	@Override
	public void dispose() {
		// Removes the injections made in init and addPages from the shared workbench context.
		ContextInjectionFactory.uninject(this, context);
		ContextInjectionFactory.uninject(pageOne, context);
		super.dispose();
	}
	
	private IProject getSelectedProject() {
		IProject project = null;
	    // Reads the Project Explorer's selection by view id rather than the selection passed to
	    // init. For a multi-selection only the first element counts, and anything that does not
	    // adapt to a resource yields null.
	    ISelectionService ss = workbench.getActiveWorkbenchWindow().getSelectionService();
	    String projExpID = "org.eclipse.ui.navigator.ProjectExplorer";
	    ISelection sel= ss.getSelection(projExpID);
	    Object selectedObject = sel;
		if (sel instanceof IStructuredSelection) {
			selectedObject = ((IStructuredSelection) sel).getFirstElement();
		}
		if (selectedObject instanceof IAdaptable) {
			IResource res = (IResource) ((IAdaptable) selectedObject).getAdapter(IResource.class);
			project = res != null ? res.getProject() : null;
		}
	    return project;
    }
	
	@Override		
	public boolean performFinish() {
		boolean result = false;
		String message = null;
		int options = 0;
		if (this.project != null && correctNature) {
			IPath xparFilePath = ((ExportToParameterTablePageOne)this.pageOne).getParamTableXparFilePath();
			boolean targetFileExists = parameterTableFileXParService.existsXParFile(xparFilePath);
			try {
				boolean overWriteConfirmation = true;
				// The confirm box appears only when the file already exists and the page asks for
				// confirmation. If the user refuses, message stays null, so no box is shown at the
				// end.
				if (targetFileExists && ((ExportToParameterTablePageOne)this.pageOne).doAskBeforeOverwrite()) {
					overWriteConfirmation = guiMessageService.createSyncConfirmBox("Target file will be overwritten.\nAre you sure?");
				}
				if (overWriteConfirmation) {
					// Prepares the project's data before saving. Its message and icon options are
					// kept and shown even when the result is invalid, in which case nothing is
					// saved.
					IXltpMergeResult source = retargetDeviceService.getInitializedXmlDataStructure(project);
					options = source.getOptions();
					message=source.getMessage();
					if (source.isResultValid()) {
						 result = parameterTableFileXParService.saveXPARDataFile(project, xparFilePath);
						 // A failed save replaces the preparation message with an error that names
						 // the target path.
						 if (! result ) {
							 message = new StringBuilder("Failed to save xpar file to ").append(xparFilePath.toOSString()).toString();
							 options = SWT.ICON_ERROR;
						 }
					}
				}
			}
			catch (Exception e) {
				// Any exception, including one from the confirm box or from preparation, is logged
				// to both the workspace plugin log and the global logger before the error box is
				// shown.
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
		    	ResourcesPlugin.getPlugin().getLog().log(status);
		    	Logger.getGlobal().log(Level.SEVERE,
		    			e.getMessage(),
		    			e);
				message = new StringBuilder("Failed to save xpar file to ").append(xparFilePath.toOSString()).toString();
				options = SWT.ICON_ERROR;
			}
		}
		if (message != null) {
			guiMessageService.createInfoBox(message, options);
		}
		// Always true, so the wizard closes whether or not the export succeeded. Failures are
		// reported only through the message box.
		return true;
	}

}
