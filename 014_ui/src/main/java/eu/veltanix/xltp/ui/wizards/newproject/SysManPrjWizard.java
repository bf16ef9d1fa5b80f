/*
 * Eclipse new-project wizard that collects a project name, location and creation method on its
 * first page and the data source on its second, then builds the project in a background workspace
 * job. The workbench calls init before addPages, and init must set the Eclipse context first
 * because addPages also injects page two from it. performFinish reads every page value up front.
 * The job then creates the base project, adds the nature, imports the parameter table by the
 * chosen method, and may schedule a retarget job. dispose removes both injections.
 */
package eu.veltanix.xltp.ui.wizards.newproject;

import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamTableXPARFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.ui.Services.IGUIMessage;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class SysManPrjWizard extends Wizard implements INewWizard
{

	private String					windowTitle						= "New System Manager Project";

	private SysManPrjWizPageOne		pageOne;
	private String					pageOneName						= "New System Manager Page One";
	private String					pageOneTitle					= "Creating a new System Manager project";
	private String					pageOneDescription				= "Choose name and source type for new project";

	private SysManPrjWizPageTwo		pageTwo;
	private String					pageTwoName						= "New System Manager Page Two";
	private String					pageTwoTitle					= "Select Source for new System Manager project";
	private String					pageTwoDescription				= "Choose source for project data";

	@Inject
	private IXltpProjectManagement	projectManagement;

	@Inject
	private IXltpParamTableXPARFile	parFileManager;

	@Inject
	private IParamTableFilesService	paramTableFilesService;

	@Inject
	private IGUIMessage				guiMessageService;

	@Inject
	private IXltpProjectPreferences	preferenceService;

	@Inject
	private ICoreCommunication		coreCommService;

	IEclipseContext					context;

	public SysManPrjWizard()
	{
		setWindowTitle(windowTitle);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// The @Inject fields below stay null until this context is injected into the wizard.
		context = workbench.getService(IEclipseContext.class);
		ContextInjectionFactory.inject(this, context);
	}

	@Override
	public boolean performFinish()
	{
		// Never changes. The wizard closes as soon as the job is scheduled, so a later import
		// failure is only reported through an alert box.
		boolean result = true;
		// All page values are copied into finals here, before the job is scheduled. The job runs
		// on another thread, possibly after the pages have been disposed.
		final String projectName = pageOne.getProjectName();
		final URI location = pageOne.getLocationURI();
		final byte[] remoteId = pageTwo.getSelectedRemoteId();
		final IPath targetFile = pageTwo.getTargetFile();
		final String cachedParamTableName = pageTwo.getCachedParamTableName();
		final boolean connectToRemoteStatus = pageTwo.getConnectToRemoteStatus();
		final ESysManProjectCreationMethod method = pageOne.getCreationMethod();

		// Do the import in a background workspace job
		WorkspaceJob completeWizard = new WorkspaceJob("Creating Project...")
		{
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				// Create the project and add the XLTP nature
				IProject project = projectManagement.createBaseProject(projectName, location);
				try
				{

					projectManagement.addXltpNature(project);

					switch(method)
					{
						case cachedParamTable:
							paramTableFilesService.importParamTableFromCache(project, cachedParamTableName);
							break;
						case devicePackage:
							// The remote ID is stored in the project preferences before the drive
							// values are read and the cache import runs.
							preferenceService.setRemoteID(project, remoteId);
							updateProjectPreferenceFromDrive(project);
							// A false result only raises an alert. The job still goes on and
							// returns OK.
							if(!paramTableFilesService.importParamTableFromCache(project))
							{
								guiMessageService.createAlertBox("Error: Param Table file not found on selected device");
							}
							break;
						case exportedTable:
							parFileManager.importXParFileContentToProject(project, targetFile);
							break;
						default:
							break;
					}
				}
				catch(CoreException | IOException e)
				{
					guiMessageService.createAlertBox("Error: " + e.getMessage());
				}
				catch(ParamTableSystemErrorException e)
				{
					guiMessageService.createAlertBox(e.getMessage());
				}

				// and finally retarget the project to the correct remote device
				if(connectToRemoteStatus)
				{
					WorkspaceJob retargetProject = new RetargetProjectJob(project);
					retargetProject.schedule();
				}

				return Status.OK_STATUS;
			}
		};

		completeWizard.schedule();

		return result;
	}

	/**
	 * Copies four values read from the connected device through coreCommService into the project's
	 * preferences: project UUID, table identifier, application name and version. Each read is made
	 * for the given project.
	 */
	private void updateProjectPreferenceFromDrive(IProject project)
	{
		preferenceService.setProjectUUID(project, coreCommService.getRemoteProjectUUID(project));
		preferenceService.setParamTableIdentifier(project, coreCommService.getRemoteParamTableIdentifier(project));
		preferenceService.setApplicationName(project, coreCommService.getApplicationInfoName(project));
		preferenceService.setApplicationVersion(project, coreCommService.getApplicationInfoVersion(project));
	}

	@Override
	public void addPages()
	{
		pageOne = new SysManPrjWizPageOne(pageOneName);
		pageOne.setTitle(pageOneTitle);
		pageOne.setDescription(pageOneDescription);
		addPage(pageOne);

		pageTwo = new SysManPrjWizPageTwo(pageTwoName);
		pageTwo.setTitle(pageTwoTitle);
		pageTwo.setDescription(pageTwoDescription);
		addPage(pageTwo);
		// Only page two gets injection. This relies on context having been set in init.
		ContextInjectionFactory.inject(pageTwo, context);

		// Both pages are preset to the same method so their default state agrees when the wizard
		// opens.
		pageOne.presetCreationMethod(ESysManProjectCreationMethod.devicePackage);
		pageTwo.presetCreationMethod(ESysManProjectCreationMethod.devicePackage);
	}

	@Override
	public void dispose()
	{
		// Both objects are uninjected from the same context before the base class disposes the
		// pages.
		ContextInjectionFactory.uninject(this, context);
		ContextInjectionFactory.uninject(pageTwo, context);
		super.dispose();
	}

}
