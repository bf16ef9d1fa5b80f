/*
 * Base for command handlers, giving them three lookups: the resource a command targets, that
 * resource's project, and a service from the active window's Eclipse context. The project lookup
 * builds on the resource lookup, which tries the structured selection first and the active part
 * second.
 */
package eu.veltanix.xltp.ui.handlers;

import eu.veltanix.xltp.ui.fxMultiPageEditor.FXParamsMultiPageEditorPart;
import eu.veltanix.xltp.ui.systemStatus.SystemStatusView;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class XltpAbstractHandler extends AbstractHandler {
	
	/**
	 * Takes the first selected element that adapts to IResource. If none does, a SystemStatusView
	 * part yields the resource of its first selected marker; otherwise an active
	 * FXParamsMultiPageEditorPart yields the project of its input. Returns null when every source
	 * fails.
	 */
	public IResource getResourceFromExecutionEvent(ExecutionEvent event) {
		// get the current selection and use this to get the active menu selected
		// resource, from the active part (view)
		Object o = null;
		IStructuredSelection strsel = HandlerUtil.getCurrentStructuredSelection(event);
		// The loop condition stops at the first adapted resource, so later selected items are
		// ignored.
		for (Iterator<?> item = strsel.iterator(); o == null && item.hasNext();) {
			Object current = item.next();
			if (current instanceof IAdaptable) {
				o = (IResource) ((IAdaptable) current).getAdapter(IResource.class);
			}
		}
		if (o == null) {
			IWorkbenchPart part = HandlerUtil.getActivePart(event);
			if (part instanceof SystemStatusView) {
				IMarker[] selectedMarkers = ((SystemStatusView) part).getSelectedMarkers();
				if (selectedMarkers.length > 0)
					o = selectedMarkers[0].getResource();
			} else {
				IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
				if (editorPart != null && editorPart instanceof FXParamsMultiPageEditorPart) {
					IEditorInput input = ((FXParamsMultiPageEditorPart) editorPart).getEditorInput();
					IResource inputResource = (IResource) input.getAdapter(IResource.class);
					o = inputResource.getProject();
				}
			}
		}
		return (IResource) o;
	}

	/**
	 * Returns the project of the resolved resource, or null when no resource is found.
	 */
	public IProject getProjectFromExecutionEvent(ExecutionEvent event) {
		IResource selRes = getResourceFromExecutionEvent(event);
		return (selRes != null) ? selRes.getProject() : null;
	}

	/**
	 * Looks the class up in the active workbench window's IEclipseContext; callers cast the
	 * returned object to that same type.
	 */
	public Object getObjectFromEventContext(ExecutionEvent event, Class<?> selectedClass) {
		IEclipseContext context = (IEclipseContext) HandlerUtil.getActiveWorkbenchWindow(event)
				.getService(IEclipseContext.class);
		return context.get(selectedClass);
	}

}
