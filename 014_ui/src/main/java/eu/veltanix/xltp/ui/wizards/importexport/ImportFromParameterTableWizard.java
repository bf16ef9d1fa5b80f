/*
 * Imports a parameter table from an xpar file by one of two paths, chosen in init from the Project
 * Explorer selection. If the selected project has the XLTP nature, a single page collects the
 * file, and finishing runs the RetargetDevice command with that file path as its parameter.
 * Otherwise two new-project pages, fixed to the exported-table creation method, collect a name, a
 * location and a source file. Finishing then creates the project, adds the nature, imports the
 * file and can schedule a retarget job. Services reach the wizard by injection from the workbench
 * Eclipse context.
 */
package eu.veltanix.xltp.ui.wizards.importexport;

import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.ui.wizards.newproject.ESysManProjectCreationMethod;
import eu.veltanix.xltp.ui.wizards.newproject.RetargetProjectJob;
import eu.veltanix.xltp.ui.wizards.newproject.SysManPrjWizPageOne;
import eu.veltanix.xltp.ui.wizards.newproject.SysManPrjWizPageTwo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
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
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class ImportFromParameterTableWizard extends Wizard implements IImportWizard {

	private WizardPage pageOne;
	/**
	 * This title and description are applied only to the new-project pages; the existing-project
	 * page keeps its own.
	 */
	private String pageOneTitle = "Creating a new System Manager project";
	private String pageOneDescription = "Choose name for new project where to import data";

	private WizardPage pageTwo;
	private String pageTwoTitle = "Select Source for new System Manager project";
	private String pageTwoDescription = "Choose source for project data";

	private IEclipseContext context;

	@Inject
	private IXltpProjectManagement projectManagement;

	@Inject
	private IXltpParamTableXPARFile parFileManager;

	private IWorkbench workbench;

	private IProject project;
	/**
	 * Decides both which pages addPages builds and which branch performFinish takes. Each branch
	 * casts the pages to the types that the matching addPages branch created, so the two must
	 * agree.
	 */
	private boolean correctNature = false;


	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		context = workbench.getService(IEclipseContext.class);
		ContextInjectionFactory.inject(this, context);
		project = getSelectedProject();
		// Reset before the query, so a CoreException from hasNature leaves it false and sends the
		// user down the new-project path.
		correctNature = false;
		try {
			if (project != null) {
				correctNature = project.hasNature(projectManagement.getXLTPNatureId());
			}
		} catch (CoreException e) {
		}
	}

	@Override
	public String getWindowTitle() {
		return "Import Parameter Table from file";
	}

	@Override
	public void addPages() {

		if (this.project != null && correctNature) {
			pageOne = new ImportFromParameterTablePageOne("importPageOne");
			addPage(pageOne);
			ContextInjectionFactory.inject(pageOne, context);
			// pageTwo stays null on this path, and dispose relies on that to skip uninjecting it.
			pageTwo = null;
		} else {
			pageOne = new SysManPrjWizPageOne("importPageOne");
			pageOne.setTitle(pageOneTitle);
			pageOne.setDescription(pageOneDescription);
			addPage(pageOne);
			ContextInjectionFactory.inject(pageOne, context);

			pageTwo = new SysManPrjWizPageTwo("importPageTwo");
			pageTwo.setTitle(pageTwoTitle);
			pageTwo.setDescription(pageTwoDescription);
			if (pageTwo != null) {
				addPage(pageTwo);
				ContextInjectionFactory.inject(pageTwo, context);
			}

			((SysManPrjWizPageOne) pageOne).presetCreationMethod(ESysManProjectCreationMethod.exportedTable);
			((SysManPrjWizPageTwo) pageTwo).presetCreationMethod(ESysManProjectCreationMethod.exportedTable);
			((SysManPrjWizPageOne) pageOne).disableMethodSelection();
		}
		
	}

	@Override
	public void dispose() {
		ContextInjectionFactory.uninject(this, context);
		// pageOne and pageTwo are null if addPages never ran, and pageTwo is also null on the
		// existing-project path.
		if (pageOne != null) {
			ContextInjectionFactory.uninject(pageOne, context);
		}
		if (pageTwo != null) {
			ContextInjectionFactory.uninject(pageTwo, context);
		}
		super.dispose();
	}

	private IProject getSelectedProject() {
		IProject project = null;
		// Takes the first element of the Project Explorer selection, adapts it to a resource and
		// returns that resource's project. A missing selection or a non-adaptable element yields
		// null.
		ISelectionService ss = workbench.getActiveWorkbenchWindow().getSelectionService();
		String projExpID = "org.eclipse.ui.navigator.ProjectExplorer";
		ISelection sel = ss.getSelection(projExpID);
		Object selectedObject = sel;
		if (sel instanceof IStructuredSelection) {
			selectedObject = ((IStructuredSelection) sel).getFirstElement();
		}
		if (selectedObject instanceof IAdaptable) {
			IResource res = (IResource) ((IAdaptable) selectedObject).getAdapter(IResource.class);
			if (res != null) {
				project = res.getProject();
			}
		}
		return project;
	}

	@Override
	public boolean performFinish() {

		if (this.project != null && correctNature) {
			IPath xparFilePath = ((ImportFromParameterTablePageOne) this.pageOne).getParamTableXparFilePath();
			
			// The import on this path is handed to the command's handler. The file path travels as
			// the eu.veltanix.xltp.ui.xparFilePath parameter, in OS-specific string form.
			String commandId = "eu.veltanix.xltp.ui.commands.RetargetDevice";
			ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
			Command retargetCommand = cmdService.getCommand(commandId);
			IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
			try {
				ParameterizedCommand commandpar = new ParameterizedCommand(retargetCommand, new Parameterization[] {
						new Parameterization(retargetCommand.getParameter("eu.veltanix.xltp.ui.xparFilePath"), xparFilePath.toOSString())
				});
				// Command failures are only logged. performFinish still returns true, so the
				// wizard closes.
				handlerService.executeCommand(commandpar, null);
			} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE,
						e.getMessage(),
		    			e);
			}
			
		} else {
			// Project name and location come from page one. The project is created before the try
			// block, so it already exists if the steps below fail.
			this.project = projectManagement.createBaseProject(((SysManPrjWizPageOne) pageOne).getProjectName(),
					((SysManPrjWizPageOne) pageOne).getLocationURI());
			try {
				// A CoreException or IOException from adding the nature or from importing the file
				// shows the error on page two and returns false, which keeps the wizard open.
				projectManagement.addXltpNature(project);
				IPath targetFile = ((SysManPrjWizPageTwo) pageTwo).getTargetFile();
				parFileManager.importXParFileContentToProject(project, targetFile);
			} catch (CoreException | IOException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE,
						e.getMessage(),
		    			e);
				((SysManPrjWizPageTwo) pageTwo).setErrorMessage("Error: " + e.getMessage());
				return false;
			}
			// The retarget job is reached only after a successful import, and only when page two
			// reports the connect-to-remote option. It is scheduled as a workspace job, so
			// finishing does not wait for it.
			if (((SysManPrjWizPageTwo) pageTwo).getConnectToRemoteStatus()) {
				WorkspaceJob retargetProject = new RetargetProjectJob(project);
				retargetProject.schedule();
			}
		}

		// Reached on the existing-project path even after a command error, and on the new-project
		// path only after a successful import.
		return true;
	}

}
