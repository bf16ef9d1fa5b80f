/*
 * Hosts a JavaFX waveform editor inside an Eclipse editor part. createPartControl puts an FXCanvas
 * in the SWT parent, loads FXWaveformEditor.fxml and takes its controller; the controller is then
 * stored in a child Eclipse context and injected. Save, full-scale and stagger requests pass to
 * that controller. Each editor keeps its own zoom RadioState and installs it into the shared zoom
 * command whenever the editor is opened or activated. A workspace listener lets the editor follow
 * its file when it is moved or renamed.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.oscilloscope.provider.Activator;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swt.FXCanvas;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.annotation.PreDestroy;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor for grid of wave form displays containing the setup of the
 * xltp editor
 *
 */
public class FXWaveformEditorPart extends EditorPart implements IResourceChangeListener {
	/**
	 * Changed only through setDirty, so every change fires PROP_DIRTY and the workbench updates
	 * its save state.
	 */
	private boolean dirty;
	private FXCanvas canvas;
	private FXMLLoader loader;
	private Parent root;

	/**
	 * Null until createPartControl loads the FXML; init checks for this because it can run before
	 * the control exists.
	 */
	private FXWaveformEditorController controller;
	
	private IEclipseContext mainContext = EclipseContextFactory.getServiceContext(Activator.getContext());
	/**
	 * Child context that publishes this part and its controller to injected objects; preDestroy
	 * removes them again.
	 */
	private IEclipseContext context = mainContext.createChild();

	private IPartListener oscilloscopeEditorPartListener;
	/**
	 * Holds the name of a ZoomType constant and starts at NONE.
	 */
	private RadioState zoomToolbarState;


	public FXWaveformEditorPart() {
		// The part is registered before injection so that objects resolved from this context can
		// already look it up.
		context.set(FXWaveformEditorPart.class, this);
		ContextInjectionFactory.inject(this, context);
		
		zoomToolbarState = new RadioState();
		zoomToolbarState.setValue(ZoomType.NONE.name());

		// Removed again in preDestroy; until then every workspace change reaches resourceChanged.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);

		// Only created here; it is attached in init, because the site and its page exist only from
		// then on.
		createPartListener();
	}
	

	private void createPartListener() {
		// Opening or activating this editor reinstalls its zoom state into the shared command, so
		// the toolbar shows this editor's choice and not the last editor's.
		oscilloscopeEditorPartListener = new IPartListener() {

			@Override
			public void partOpened(IWorkbenchPart part) {
				if (part.equals(FXWaveformEditorPart.this))
					restoreToolbarState();
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {


			}

			@Override
			public void partClosed(IWorkbenchPart part) {
				if (part.equals(FXWaveformEditorPart.this)) {
					// The listener detaches itself from the page when its own editor closes.
					part.getSite().getPage().removePartListener(oscilloscopeEditorPartListener);
				}
			}


			@Override
			public void partBroughtToTop(IWorkbenchPart part) {


			}

			@Override
			public void partActivated(IWorkbenchPart part) {
				if (part.equals(FXWaveformEditorPart.this))
					restoreToolbarState();
			}
		};
	}

	
	@Override
	public void dispose() {
		super.dispose();
		// Reverses the injection done in the constructor.
		ContextInjectionFactory.uninject(this, context);
	}


	/**
	 * Used to remove listeners, cleanup.
	 */
	@PreDestroy
	public void preDestroy() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		// Reverses the controller injection from createPartControl.
		ContextInjectionFactory.uninject(controller, context);
		context.remove(FXWaveformEditorPart.class);
	}
	
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Requires createPartControl to have set the controller.
		controller.saveChanges();
		setDirty(false);
	}

	@Override
	public void doSaveAs() { }

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The site must be set before getSite() on the next line can return the page.
		setSite(site);
		getSite().getPage().addPartListener(oscilloscopeEditorPartListener);
		setInput(input);
		setPartName(input.getName());

		// When the part already has a control, the controller is refreshed for the new input.
		if (controller != null)
			controller.setInput(false);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	@Override
	public void createPartControl(Composite parent) {
		canvas = new FXCanvas(parent, SWT.NONE);
		// Keeps the JavaFX runtime alive when its last window closes, so later editors can still
		// show scenes.
		Platform.setImplicitExit(false);

		Scene result = null;
		try {
			URL location = getClass().getResource("FXWaveformEditor.fxml"); //$NON-NLS-1$
			
			loader = new FXMLLoader(location);
			loader.setClassLoader(getClass().getClassLoader());
			root = (Parent) loader.load();
			
			controller = (FXWaveformEditorController)loader.getController();
			// The controller is published before injection, so objects resolved during its
			// injection can find it.
			context.set(FXWaveformEditorController.class, controller);
			ContextInjectionFactory.inject(controller, context);
			controller.setInput(false);
			
			result =  new Scene(root);
		} catch (IOException e) {
			// On a load failure the error goes to the workspace log and the global logger, result
			// stays null and the canvas gets no scene.
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}

		canvas.setScene(result);
	}

	@Override
	public void setFocus() {
		canvas.setFocus();
	}


	public void setDirty(boolean value) {
		// Fires only on a real change; setting the same value twice sends nothing.
		if (dirty != value) {
			dirty = value;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}

	}

	private void restoreToolbarState() {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// One command is shared by every editor, so its radio state is swapped for this editor's
		// own state.
		Command currentCommand = commandService.getCommand("eu.veltanix.xltp.ui.oscilloscope.zoomCommands.zoomCommand");
		RadioState toolBarState = getZoomToolbarState();

		currentCommand.removeState("org.eclipse.ui.commands.radioState");
		currentCommand.addState("org.eclipse.ui.commands.radioState", toolBarState);

		Map<String, Object> filter = new HashMap<>();
		filter.put("org.eclipse.ui.IWorkbenchWindow", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// The filter limits the refresh to the toolbar and menu items in the active workbench
		// window.
		commandService.refreshElements(currentCommand.getId(), filter);
	}

	public RadioState getZoomToolbarState() {
		return zoomToolbarState;
	}


	public ZoomType getSelectedZoom() {
		// The state value must be a ZoomType constant name, as NONE is in the constructor; any
		// other string makes valueOf throw.
		return ZoomType.valueOf((String) zoomToolbarState.getValue());
	}
	

	public void addStateListener(IStateListener listener) {
		zoomToolbarState.addListener(listener);
	}

	public void removeStateListener(IStateListener listener) {
		zoomToolbarState.removeListener(listener);
	}


	public void fullScaleAxes() {
		// Like staggerTraces, this needs the controller that createPartControl creates.
		controller.fullScaleAxes();
	}


	public void staggerTraces() {
		controller.staggerTraces();
	}
	
	public URI getURI() {
		// Requires an input that adapts to IURIEditorInput.
		IURIEditorInput input = (IURIEditorInput)getEditorInput().getAdapter(IURIEditorInput.class);
		return input.getURI();
	}

	
	public void resourceChanged(IResourceChangeEvent event) {
		IFile editorInput = (IFile) getEditorInput().getAdapter(IFile.class);
		
	    IResourceDelta delta = event.getDelta();
	    // pre-close and pre-delete events carry no delta
	    if (editorInput != null && delta != null) {
	    	// Narrows the workspace delta to the input file; the result is null when that file is
	    	// not affected.
	    	delta = delta.findMember(editorInput.getFullPath());
	    	// A move or rename shows up as REMOVED with MOVED_TO; renaming a.xltp to b.xltp in the
	    	// same folder switches the input to b.xltp and the tab to "b.xltp".
	    	if (delta != null && delta.getKind() == IResourceDelta.REMOVED
	    					  && (delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
	    		IPath newPath = delta.getMovedToPath();
	    		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
	    		if (file != null) {
	    			setInput(new FileEditorInput(file));
	    			Platform.runLater( () -> {
	    				setPartName(newPath.lastSegment());
	    			});
	    		}	
	    	}
	    }
	}

}
