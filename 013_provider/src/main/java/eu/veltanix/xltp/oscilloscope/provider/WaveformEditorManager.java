/*
 * Subscribes, as an OSGi component, to the waveform-reload event topic and brings up the waveform
 * editor for the file the event names. On each matching event, handleEvent reads the URI in the
 * "INPUT_FILE" property and resolves it to a workspace file or, failing that, a file-system store.
 * On the UI thread it then activates an editor already open on that input, or opens a new one. The
 * EventAdmin reference is bound and cleared through synchronized methods.
 */
package eu.veltanix.xltp.oscilloscope.provider;

import eu.veltanix.xltp.Oscilloscope.configuration.IWaveformEditorManager;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;

/**
 * The event.topics property routes only this topic to handleEvent, which checks the same string
 * again before acting.
 */
@Component(property = "event.topics=REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/RELOAD_WAVEFORMS")
public class WaveformEditorManager implements IWaveformEditorManager, EventHandler 
{

	EventAdmin eventAdmin;

	@Reference
	public synchronized void setEventAdmin(EventAdmin service )
	{
		eventAdmin = service;
	}

	public synchronized void unsetEventAdmin(EventAdmin service )
	{
		// Clears the field only when the departing service is the one held, so unbinding an older
		// instance after a newer bind keeps the newer reference.
		if (this.eventAdmin == service )
		{
			this.eventAdmin = null;
		}
	}

	@Activate
	public void activate()
	{

	}

	@Deactivate
	public void deactivate()
	{

	}

	@Override
	public void handleEvent(Event event) 
	{
		String topic = event.getTopic();

		if (topic.equals("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/RELOAD_WAVEFORMS"))
		{
			// Workbench pages and editors must be used on the display thread; asyncExec queues the
			// work and returns at once, so the event delivery thread is not blocked.
			PlatformUI.getWorkbench().getDisplay().asyncExec (() ->
			{
				try 
				{
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// A property value that is not a URI makes this cast throw ClassCastException,
					// which the catch below does not handle.
					URI fileLocation = (URI)event.getProperty("INPUT_FILE");
					IFile[] result = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(fileLocation);
					Object o = null;
					// A location can map to several workspace files; the first one is used.
					if (result.length > 0)
					{
						o = new FileEditorInput(result[0]);
					}
					else
					{
						// not in the workspace, open it from the file system
						try {
							// EFS opens files that lie outside the workspace.
							IFileStore fileStore = EFS.getStore(fileLocation);
							o = new FileStoreEditorInput(fileStore);
						} catch (CoreException e) {
							IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
							ResourcesPlugin.getPlugin().getLog().log(status);
							Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
						}

					}
					// Looking up an open editor first means a repeated reload of the same file
					// brings the existing editor to the front instead of opening a duplicate.
					IEditorPart editor = page.findEditor((IEditorInput) o);
					if (editor != null) {
						page.activate(editor);
					}
					else
					{
						page.openEditor((IEditorInput) o, "eu.veltanix.xltp.Oscilloscope.provider.waveformEditor");
					}
				}
				catch (PartInitException e)
				{
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			});
		}
	}
}
