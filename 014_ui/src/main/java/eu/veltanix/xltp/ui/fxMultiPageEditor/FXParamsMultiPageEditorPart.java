/*
 * Shows one editor per project: a JavaFX view loaded from FXML sits inside an SWT FXCanvas, and an
 * FXMultiPageEditorController drives its tabs. init maps the opened file to its project, swaps the
 * input for that project's "dummy" file and records the opened file as the project's active tab in
 * instance preferences. createPartControl then loads the FXML, gives the project to the
 * controller, injects the controller into this part's own child context and restores the saved
 * tab, so init must run first. Broker events set the dirty flag or close the part, and part, shell
 * and placeholder listeners send visibility changes to the controller.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor;

import eu.veltanix.xltp.ui.Activator;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swt.FXCanvas;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.service.event.Event;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class FXParamsMultiPageEditorPart extends EditorPart {

	public static final String editorID = "eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor";
	/**
	 * Appended to the project name to form the preference key, e.g. project "Alpha" gives
	 * "AlphaactiveTab".
	 */
	private final String activeTabKey = "activeTab";
	/**
	 * Changed only through setDirty, which broker events call; doSave does not reset it.
	 */
	private boolean dirty;

	private FXCanvas canvas;
	private FXMLLoader loader;
	private Parent root;
	/**
	 * Null until createPartControl has loaded the FXML; only sendVisibilityEvent checks for null.
	 */
	private FXMultiPageEditorController controller;
	private IProject project;
	private IEclipseContext mainContext;
	/**
	 * Child of the bundle's service context, new for each instance; it holds this part, the Shell
	 * and the controller's injections.
	 */
	private IEclipseContext context;
	private IPartListener2 partListener;

	public FXParamsMultiPageEditorPart() {
		this.mainContext = EclipseContextFactory.getServiceContext(Activator.getContext());
		// create my own window context, it will be a unique, new
		// context each time another instance of this part is open.
		this.context = this.mainContext.createChild();

		// Inject in my constructor code - so I can use DI in the
		// constructor of this Part
		// instance
		ContextInjectionFactory.inject(this, this.context);
		this.context.set(FXParamsMultiPageEditorPart.class, this);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The controller is uninjected before the part, and the part's class entry is removed so
		// the context no longer hands out this disposed instance.
		ContextInjectionFactory.uninject(this.controller, this.context);
		ContextInjectionFactory.uninject(this, this.context);
		this.context.remove(FXParamsMultiPageEditorPart.class);
	}

	@PostConstruct
	private void postConstruct() {
	}

	@PreDestroy
	public void preDestroy() {
		ContextInjectionFactory.uninject(this.controller, this.context);

	}

	/**
	 * One instance-scope node named after the bundle, shared by every instance; entries differ
	 * only by project-name prefix.
	 */
	private Preferences getPreferenceStore() {
		return InstanceScope.INSTANCE.getNode(Activator.getContext().getBundle().getSymbolicName());
	}

	private String getActiveTabPreferenceKey() {
		return this.project.getName() + this.activeTabKey;
	}

	@PersistState
	private void persitState() {
		final Preferences node = this.getPreferenceStore();
		try {

			String selectedTabInput = this.controller.getActiveTabInputName();
			// A null tab name leaves the stored value untouched, so the last known tab survives.
			if (selectedTabInput != null) {
				node.put(this.getActiveTabPreferenceKey(), selectedTabInput);
				// flush writes the node to its backing store; a failure is logged to both the
				// workspace log and the global logger.
				node.flush();
			}

		} catch (BackingStoreException e) {
			IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Saving is delegated entirely to the controller.
		this.controller.saveChanges();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must adapt to a workspace resource inside a project, because its project is
		// taken at once.
		IResource xmlFile = ResourceUtil.getResource(input);
		this.project = xmlFile.getProject();

		super.setSite(site);
		// Every editor for a project gets the same input, the project's "dummy" file, so
		// findEditor matches on project and not on the clicked file.
		super.setInput(new FileEditorInput(this.project.getFile("dummy")));
		super.setPartName(this.project.getName());

		// Keep track of the last selected tab for the current project
		if (!input.getName().equals("dummy")) {
			Preferences node = this.getPreferenceStore();
			IPath inputPath = ((IFileEditorInput) input.getAdapter(IFileEditorInput.class)).getFile().getFullPath();
			String filePathInProject = inputPath.makeRelativeTo(this.project.getFullPath()).toOSString();
			node.put(this.getActiveTabPreferenceKey(), filePathInProject);
			try {
				node.flush();
			} catch (BackingStoreException | NullPointerException e) {
				IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// Needs the site set above, since the listener goes on the site's page.
		this.initializePartListener();

	}

	private boolean isPartRefVisible(IWorkbenchPartReference ref) {
		// Any state except minimized counts as visible, including maximized and restored.
		if (this.getSite().getPage().getPartState(ref) != IWorkbenchPage.STATE_MINIMIZED) {
			return true;
		}
		return false;
	}

	private void initializePartListener() {
		this.partListener = new IPartListener2() {
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				// getPart(false) does not create the part; only events for this instance are
				// forwarded.
				if (FXParamsMultiPageEditorPart.this.equals(partRef.getPart(false))) {
					sendVisibilityEvent(true);
				}
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {

			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {

			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				if (FXParamsMultiPageEditorPart.this.equals(partRef.getPart(false))) {
					sendVisibilityEvent(false);
				}
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {

			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				if (FXParamsMultiPageEditorPart.this.equals(partRef.getPart(false))) {
					// The listener removes itself when this part closes, so a closed part gets no
					// further page events.
					partRef.getPage().removePartListener(FXParamsMultiPageEditorPart.this.partListener);
				}
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {

			}

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
			}

		};
		this.getSite().getPage().addPartListener(this.partListener);
	}

	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return this.isDirty();
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// PROP_DIRTY is fired on every call, even when the value does not change.
		this.firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_DATA_BROKER_SET_DIRTY(@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/CHANGE_DIRTY") Event event) {
		// SELECTED_PROJECT must be present, since equals is called on it, and DIRTY must be a
		// Boolean for the unboxing cast.
		Object p = event.getProperty("SELECTED_PROJECT");
		if (p.equals(this.project)) {
			boolean b = (boolean) event.getProperty("DIRTY");
			this.setDirty(b);
		}
	}

	@Inject
	@Optional
	private void handleEvent_OBJECT_DICTIONARY_DIRTY_EVENT(@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/DIRTY_EVENT") Event event) {
		// This topic uses other property names and checks the types, so events with missing or
		// wrong-typed values are ignored.
		Object project = event.getProperty("Selected Project");
		IProject id = this.project;
		if (project instanceof IProject && id.equals(project)) {
			Object obj = event.getProperty("Dirty value");

			if (obj instanceof Boolean) {
				this.setDirty((boolean) obj);
			}
		}
	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_DATA_BROKER_REQ_CLOSEGUI(@UIEventTopic("REMOTE_DEV_DATA_BROKER_TOPIC/REQ/CLOSEGUI") Event event) {
		Object p = event.getProperty("SELECTED_PROJECT");
		if (p.equals(this.project)) {
			IWorkbenchPage page = this.getSite().getPage();
			if (page != null) {
				// The editor is closed only if the page's editor for the shared input is this very
				// instance; passing true lets a dirty editor prompt to save.
				IEditorPart ref = page.findEditor(this.getEditorInput());
				if (ref != null && ref.equals(this)) {
					page.closeEditor(this, true);
				}
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// The Shell goes into the context before the controller is injected, so the controller can
		// receive it.
		this.context.set(Shell.class, parent.getShell());

		this.addIconifyListener(parent.getShell());
		this.canvas = new FXCanvas(parent, SWT.NONE);
		// set a grid data on the FXCanvas
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(this.canvas);

		// Construct FX content here
		try {
			URL location = this.getClass().getResource("FXMultiPageEditor.fxml");
			this.loader = new FXMLLoader(location);
			// Lets the controller class named in the FXML be resolved through this bundle's class
			// loader.
			this.loader.setClassLoader(this.getClass().getClassLoader());
			this.root = this.loader.load();

			// The scene fill copies the shell background so the FX area matches the SWT
			// surroundings.
			Scene scene = new Scene(this.root,
					Color.rgb((int) (parent.getShell().getBackground().getRed()), (int) (parent.getShell().getBackground().getGreen()),
							(int) (parent.getShell().getBackground().getBlue())));
			this.canvas.setScene(scene);

			this.controller = (FXMultiPageEditorController) this.loader.getController();
			this.controller.setProject(this.project);
			// setProject runs before injection, so injected handlers in the controller already
			// know the project.
			ContextInjectionFactory.inject(this.controller, this.context);
		} catch (IOException e) {
			IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}

		// Restore last active tab
		final Preferences node = this.getPreferenceStore();
		String selectedTabInput = node.get(this.getActiveTabPreferenceKey(), null);
		// With no stored entry a null file is passed, and the controller chooses what to show.
		IResource inputFile = (selectedTabInput != null) ? this.project.getFile(selectedTabInput) : null;
		this.controller.switchEditor(inputFile);

		// Commit pending changes when the surrounding tab folder is clicked
		Composite lookForParent = parent.getParent();

		// Walks up the SWT hierarchy until it reaches a CTabFolder or the top composite.
		while (!(lookForParent instanceof CTabFolder) && lookForParent.getParent() != null) {
			lookForParent = lookForParent.getParent();
		}
		if (lookForParent instanceof CTabFolder) {
			CTabFolder cTabFolder = (CTabFolder) lookForParent;
			// A mouse-down on the surrounding tab folder, such as a click on another editor tab,
			// makes the controller commit pending edits first.
			Listener commitListener = event -> {
				this.controller.commitPendingChanges();
			};
			cTabFolder.addListener(SWT.MouseDown, commitListener);
			// The folder outlives the canvas, so the listener is removed when the canvas is
			// disposed, unless the folder is already gone.
			this.canvas.addDisposeListener(e -> {
				if (!cTabFolder.isDisposed()) {
					cTabFolder.removeListener(SWT.MouseDown, commitListener);
				}
			});
		}
	}

	private void addIconifyListener(Shell currentShell) {
		ShellListener shellListener = new ShellListener() {
			@Override
			public void shellIconified(ShellEvent e) {
				sendVisibilityEvent(false);
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
				// On restore the part is reported visible only if its reference exists and is not
				// minimized.
				if (FXParamsMultiPageEditorPart.this.getSite() != null && FXParamsMultiPageEditorPart.this.getSite().getPage() != null) {
					IWorkbenchPartReference ref = FXParamsMultiPageEditorPart.this.getSite().getPage().getReference(FXParamsMultiPageEditorPart.this);
					sendVisibilityEvent(ref != null ? FXParamsMultiPageEditorPart.this.isPartRefVisible(ref) : false);
				}
			}

			@Override
			public void shellDeactivated(ShellEvent e) {

			}

			@Override
			public void shellClosed(ShellEvent e) {

			}

			@Override
			public void shellActivated(ShellEvent e) {
			}
		};
		currentShell.addShellListener(shellListener);

	}

	@Override
	public void setFocus() {
		this.canvas.setFocus();
		this.controller.setFxFocus();
	}

	/**
	 * Returns true and switches the tab to the file when the input belongs to this editor's
	 * project; the input must adapt to an IResource.
	 */
	public synchronized boolean checkEditorInput(IEditorInput input) {
		boolean result = false;
		// Check if the current file is already opened in the multipage editor as tab
		IResource selectedFile = input.getAdapter(IResource.class);
		if (selectedFile.getProject().equals(this.project)) {
			result = true;
			// Switch the tab to the newly selected file
			this.controller.switchEditor(selectedFile);

			this.setFocus();
		}
		return result;

	}

	@Inject
	@Optional
	public void handleBringToTop(@UIEventTopic(UIEvents.UIElement.TOPIC_VISIBLE + "/*") Event event) {
		Object changedObj = event.getProperty(UIEvents.EventTags.ELEMENT);
		if (changedObj instanceof MPlaceholder) {
			MPlaceholder ph = (MPlaceholder) changedObj;
			if (ph.getElementId().equals("org.eclipse.ui.editorss")) {
				this.sendVisibilityEvent(ph.isVisible());
			}
		}

	}

	private void sendVisibilityEvent(boolean visibility) {
		// Events can arrive before createPartControl has created the controller, so those calls
		// are dropped.
		if (this.controller != null) {
			this.controller.sendVisibilityEvent(visibility);
		}
	}

}
