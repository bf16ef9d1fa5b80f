/*
 * Starts the UI plug-in by storing the bundle context, initialising the log console service and
 * creating one SystemResourceListener. That listener is hooked to the workspace both as a resource
 * change listener and, through the save participant, for replaying saved changes. Two icon fonts
 * are loaded, and either the changes since the last save are replayed or the open projects are
 * registered directly. Finally a workbench listener is added.
 */
package eu.veltanix.xltp.ui;

import eu.veltanix.xltp.ui.logConsole.IXLTPLogConsole;

import javafx.scene.text.Font;

import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	
	private SystemResourceListener listener;
	/**
	 * Static so that property testers and the resource listener can reach the OSGi registry
	 * through getContext(); it is null before start and after stop.
	 */
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		// Must be set first, because the SystemResourceListener constructor and other callers of
		// getContext() look up services through it.
		context = bundleContext;
		ServiceReference<IXLTPLogConsole> logConsoleRef = context.getServiceReference(IXLTPLogConsole.class);
		IXLTPLogConsole logConsole = context.getService(logConsoleRef);
		logConsole.initService();
		
		listener = new SystemResourceListener();
		// Returns the state saved by this bundle in a previous session, or null when there is
		// none.
		ISavedState sState = ResourcesPlugin.getWorkspace().addSaveParticipant(getContext().getBundle().getSymbolicName(), new WorkspaceSaveParticipant());
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);

		Font.loadFont(getClass().getResource("/fonts/fa-solid-900.ttf").toExternalForm(), 12);
		Font.loadFont(getClass().getResource("/fonts/fa-regular-400.ttf").toExternalForm(), 12);
		
		if (sState != null) {
			// Feeds the resource deltas recorded since the last save into the listener, so
			// projects opened in between get registered.
			sState.processResourceChangeEvents(listener);
		}
		else {
			// no saved state: register the projects currently open in the workspace
			listener.registerProjectsInWorkspace(ResourcesPlugin.getWorkspace());
		}

		PlatformUI.getWorkbench().addWorkbenchListener(new XltpWorkbenchListener());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}

}
