package eu.veltanix.xltp.ui.handlers;

import eu.veltanix.xltp.ui.xltpsysmanperspective.XltpSysManPerspectiveFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.handlers.HandlerUtil;

/** 
	As PROJECT_MAN
	I want to start with a launcher  that switch into the configured phase motor perspective
	so that set an initial configuration and to organize multiple applications from there
**/
public class SwitchToPhaseMotorPerspectiveHandler implements IHandler {

	public SwitchToPhaseMotorPerspectiveHandler() {
		super();
	}
	
	private static final String phasePerspectiveId = XltpSysManPerspectiveFactory.getXltpPerspectiveId();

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
		try {
			PlatformUI.getWorkbench().showPerspective(
					phasePerspectiveId, 
					HandlerUtil.getActiveWorkbenchWindow(event));
		} catch (WorkbenchException e) {
	    	IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}


	//the phase perspective icon lights on or off if the phase perspective is active or not
	@Override
	public boolean isEnabled() {
		boolean result = false;
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWindow != null) {
			String activePerspective = activeWindow.getActivePage().getPerspective().getId();
			if (activePerspective != null) {
				result = (phasePerspectiveId.compareTo(activePerspective) != 0);		
			}
		}	
		return result;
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
