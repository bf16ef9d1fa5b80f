/*
 * Answers whether the project tied to the current receiver has a connected remote device. The
 * project is resolved from an IProject receiver, or from the first element of a non-empty tree
 * selection (its file, folder, project adapter or marker resource). For an empty structured
 * selection it comes from the file of the active FXParamsMultiPageEditorPart. The result then
 * comes from the device status service, which is looked up once in the constructor, so the
 * Activator context must already be set.
 */
package eu.veltanix.xltp.ui;

import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;
import eu.veltanix.xltp.ui.fxMultiPageEditor.FXParamsMultiPageEditorPart;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;

/**
 * Property tester for remote device connection test.
 *
 */
public class RemoteDeviceConnectionTest extends PropertyTester {

	private IDeviceStatusService statusService;

	public RemoteDeviceConnectionTest() {
		ServiceReference<IDeviceStatusService> serviceRef = Activator.getContext().getServiceReference(IDeviceStatusService.class);
		statusService = Activator.getContext().getService(serviceRef);	
	}
	
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		IProject project = null;
		if (receiver instanceof IProject) {
			project = (IProject) receiver;
		}
		else if (receiver instanceof TreeSelection) {
			if (!((TreeSelection)receiver).isEmpty()) {
				// The first element is cast to IAdaptable so that adapter lookups can be used
				// below.
				IAdaptable sel = (IAdaptable)((TreeSelection)receiver).getFirstElement();
				
				if(sel instanceof IFile){
					project = ((IFile) sel).getProject();
				}
				else if (sel instanceof IFolder) {
					project = ((IFolder) sel).getProject();
				}
				else {
					// Neither file nor folder, so the element is asked for an IProject adapter,
					// which may return null.
					project = (IProject) sel.getAdapter(IProject.class);
				}
				
				if (project == null) {
					// Fallback for elements that only adapt to a marker: the project of the marked
					// resource is used.
					IMarker marker = (IMarker) sel.getAdapter(IMarker.class);
					if (marker != null) {
						project = marker.getResource().getProject();
					}
				}
			}
		}
		else if (receiver instanceof StructuredSelection) {
			// TreeSelection is itself a StructuredSelection, so tree selections were caught by the
			// branch above. Here only an empty selection is handled, and it falls back to the
			// active editor.
			if (((StructuredSelection) receiver).isEmpty()) {
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench != null) {
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							IEditorPart editor = page.getActiveEditor();
							if (editor != null) {
								if (editor instanceof FXParamsMultiPageEditorPart) {
									// Assumes the editor input is a file input, and takes the
									// project owning the edited file.
									project  = ((IFileEditorInput) ((FXParamsMultiPageEditorPart) editor).getEditorInput()).getFile().getProject();
								}
							}
						}
					}
				}
			}
		}
		// An unresolved project gives false without calling the service.
		return project == null ? false : statusService.isRemoteDeviceConnected(project);
	}

}
