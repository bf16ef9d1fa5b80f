package eu.veltanix.xltp.ui.handlers;

import eu.veltanix.xltp.Project.IParamTableFilesService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;

/** 
	@formatter:off	
	Show param table:
	as Project_Man
	i want to open a param table editor from a selected resource in the project_explorer
	so that view and/or edit param table values
**/

public class ShowParamTableHandler extends XltpAbstractHandler implements IHandler {

	public ShowParamTableHandler() {
		super();
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		//unused method
	}

	@Override
	public void dispose() {
		// unused method

	}

	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IParamTableFilesService paramTableFilesService = (IParamTableFilesService) 
				getObjectFromEventContext(event, IParamTableFilesService.class);
	    IProject selectedProject = getProjectFromExecutionEvent(event);
		try {
			IFile inputFile = (IFile) paramTableFilesService.getLinkResource(selectedProject);
			IEditorInput input = new FileEditorInput(inputFile);
	        IEditorPart edi = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().
	                    openEditor(input, "eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor");
	        edi.getEditorSite();
	        
		} catch (PartInitException e) {
	    	IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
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
