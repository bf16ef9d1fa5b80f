/*
 * Shows the system status markers in a marker view and ties them to the params editors of each
 * project. The tree viewer and a selection method are private to the marker view base class two
 * levels up, so both are reached by reflection. Once the viewer is found, it gets selected-row
 * painting that keeps each cell's own colors, a double click that activates or opens the project's
 * params editor, and a filtered context menu. A part listener works the other way: activating a
 * params editor selects that project's status markers in this view.
 */
package eu.veltanix.xltp.ui.systemStatus;

import eu.veltanix.xltp.Project.IDeviceStatusFilesService;
import eu.veltanix.xltp.ui.Activator;
import eu.veltanix.xltp.ui.fxMultiPageEditor.FXParamsMultiPageEditorPart;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.views.markers.MarkersTreeViewer;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.markers.MarkerSupportView;
import org.osgi.framework.ServiceReference;

/**
 * Class for rendering System Status View.
 * Catch double click events on system status view tree.
 * Take the resource of the selected marker and find the project with this resource.
 * Then it activates the param table editor of that project if it is opened already or opens new one.
 *
 */
public class SystemStatusView extends MarkerSupportView {
	
	// device status file service interface
	private IDeviceStatusFilesService deviceStatusFilesService;

	/**
	 * Created in createPartControl; it is emptied and refilled each time the context menu is
	 * shown.
	 */
	private MenuManager menuManager;

	/**
	 * Holds this view so that the anonymous double-click listener, where this means the listener,
	 * can reach the view's site and page.
	 */
	private IWorkbenchPart refPart;

	/**
	 * Kept so that dispose removes the same instance that addPartListener registered.
	 */
	private IPartListener listener;

	public SystemStatusView() {
  		// Same generator id as ISystemStatusView.SYSTEM_STATUS_VIEW_GENERATOR; it decides which
  		// markers the view lists.
  		super("eu.veltanix.xltp.ui.systemStatusMarkerContentGenerator");
  		
		// device status service obtained through OSGi
		ServiceReference<IDeviceStatusFilesService> deviceStatusFileServiceRef =
				Activator.getContext().getServiceReference(IDeviceStatusFilesService.class);
		// Looked up once here and used later by both the double-click handler and
		// selectLineInStatusView.
		deviceStatusFilesService = Activator.getContext().getService(deviceStatusFileServiceRef);
		refPart = this; 
	}
	
	/**
	 * Dispose part listener from view part.
	 */
	@Override
	public void dispose() {
		getSite().getPage().removePartListener(listener);
		super.dispose();
	}
	
	/**
	 * Method for creation picture on system status view.
	 * Painting selected rows with their own colors and double click listener for opening jump system status - project event.
	 * Creating context menu in systemstatus view.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Registered before the tree exists, so a params editor activated early can already
		// trigger marker selection.
		addPartListener();
		super.createPartControl(parent);
		try {
			// Goes up exactly two levels from the runtime class, so this lookup only finds the
			// field while the view's runtime class is SystemStatusView itself.
			Field parentTreeViewerField = getClass().getSuperclass().getSuperclass().
					getDeclaredField("viewer");
			parentTreeViewerField.setAccessible(true);
			Object parentTreeViewer = parentTreeViewerField.get(this);
			// If the field holds anything else, none of the painting, double-click or menu setup
			// below is installed, and the view keeps its default behaviour.
			if (parentTreeViewer instanceof MarkersTreeViewer) {
				TreeViewer treeViewer = (TreeViewer) parentTreeViewer;
				treeViewer.getTree().addListener(SWT.EraseItem, new Listener()
				{
				  public void handleEvent(Event event)
				  {
					// Only selected rows get custom painting; the tree draws unselected rows as
					// usual.
					if ((event.detail & SWT.SELECTED) != 0)
					{
						GC gc = event.gc;
						// Fills the cell with the item's own foreground and background, so the
						// status colors set by the marker columns stay visible when a row is
						// selected.
						gc.setForeground(((TreeItem) event.item).getForeground(event.index));
						gc.setBackground(((TreeItem) event.item).getBackground(event.index));
						Rectangle bounds = ((TreeItem) event.item).getBounds(event.index);
						gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
						Rectangle boundsWide = event.getBounds();

						// The top and bottom lines frame the selected row instead of a highlight
						// fill.
						gc.drawLine(boundsWide.x, boundsWide.y, boundsWide.x+boundsWide.width, boundsWide.y);
						gc.drawLine(boundsWide.x, boundsWide.y+boundsWide.height-1, boundsWide.x+boundsWide.width, boundsWide.y+boundsWide.height-1);
						// The left edge is drawn only in the first column and the right edge only
						// in the last, so with three columns, column 1 gets just top and bottom
						// lines and the row reads as one box.
						if (event.index == 0)
							gc.drawLine(boundsWide.x, boundsWide.y, boundsWide.x, boundsWide.y+boundsWide.height-1);
						else if (event.index == treeViewer.getTree().getColumnCount()-1)
							gc.drawLine(boundsWide.x+boundsWide.width-1, boundsWide.y, boundsWide.x+boundsWide.width-1, boundsWide.y+boundsWide.height-1);
						// Clearing the flag stops the tree from painting its own selection
						// highlight over what was just drawn.
						event.detail &= ~SWT.SELECTED;
					}
				  }
				});
				treeViewer.addDoubleClickListener(new IDoubleClickListener() {
					
					
					public void doubleClick(DoubleClickEvent event) {
						// With several rows selected, only the first one is used.
						Object selectedObj = ((StructuredSelection) event.getSelection()).getFirstElement();
						if (selectedObj instanceof IAdaptable) {
							IMarker marker = (IMarker) ((IAdaptable) selectedObj).getAdapter(IMarker.class);
							// take selected resource		
							IResource selectedRes = marker.getResource();
							
							// take the project from resource
							IProject project = selectedRes.getProject();
							
							IWorkbenchPage page =
									refPart.getSite().getPage();
							// The device status file of the marker's project becomes the input if
							// a new editor has to be opened.
							IPath deviceStatusLocation = deviceStatusFilesService.getLinkResource(project).getProjectRelativePath();
							IEditorInput fileInput = new FileEditorInput(project.getFile(deviceStatusLocation));
							// test whether the editor is already open
							IEditorReference[] refs = page.getEditorReferences();
							try {
								boolean found = false;
								
								// Looks for a params editor whose input belongs to the same
								// project, so a project never gets a second editor from a double
								// click.
								for (IEditorReference item : refs) { 
									if (item.getId().equals("eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor")) {
										// getEditorInput can throw PartInitException, which the
										// catch below handles; getEditor(true) restores an editor
										// that is not yet created.
										IResource inputRes = ((FileEditorInput) item.getEditorInput()).getFile();
										if (inputRes.getProject().equals(selectedRes.getProject())) {
											page.activate(item.getEditor(true));
											found = true;
											break;
										}
									}
								}
								
								if (!found) {
									// Runs only when no open params editor belongs to the marker's
									// project.
									page.openEditor(fileInput, "eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor");
									
								}
							} catch (PartInitException e) {
								final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
								ResourcesPlugin.getPlugin().getLog().log(status);
								Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
							}
						}
					}
				
	        	});
				// Makes the tree's selection visible to other workbench parts and to contributions
				// on the context menu.
				getSite().setSelectionProvider(treeViewer);
				menuManager = new MenuManager();
				// With removeAll set, the registered contributions are added again before each
				// display, so the filter below sees the full list every time.
				menuManager.setRemoveAllWhenShown(true);
				getSite().registerContextMenu(menuManager, treeViewer);
				Control control = treeViewer.getControl();
				final Menu menu = menuManager.createContextMenu(control);
				control.setMenu(menu);
				
				menuManager.addMenuListener(new IMenuListener()
				{
					public void menuAboutToShow(IMenuManager manager)
					{
						// Hides every item whose id does not start with the plug-in prefix.
						for (IContributionItem item : manager.getItems())
							item.setVisible(item.getId().startsWith("eu.veltanix.xltp.ui"));
					}
				});
			}
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			// A failed lookup leaves the view usable, just without the extras above.
			final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Add part listener on system status view
	 */
	private void addPartListener() {
		listener = new IPartListener() {
			
			public void partOpened(IWorkbenchPart part) {
			}
			
			public void partDeactivated(IWorkbenchPart part) {
			}
			
			public void partClosed(IWorkbenchPart part) {
			}
			
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			
			// Only activation is handled; every other part event is ignored.
			public void partActivated(IWorkbenchPart part) {
				selectLineInStatusView(part);
			}
		};
		getSite().getPage().addPartListener(listener);
	}

	/**
	 * Catching select line in status view based on opened editor
	 * @param part
	 */
	private void selectLineInStatusView(IWorkbenchPart part) {
		if (part instanceof FXParamsMultiPageEditorPart) {
			// select corresponding line(s) from status view
			IEditorInput input = ((FXParamsMultiPageEditorPart) part).getEditorInput();
			if (input instanceof FileEditorInput) {
				try {
					// Markers are looked up on the markers resource of the editor's project, not
					// on the editor's file.
					IResource resource = deviceStatusFilesService.getMarkersResource(((FileEditorInput) input).getFile().getProject());
					// find system status markers of the resource and its direct children
					IMarker[] statusMarkers = resource.findMarkers("eu.veltanix.xltp.project.api.SystemStatusMarker", false, IResource.DEPTH_ONE);
					Method setSelection  = getSelectionMethod();
					if (setSelection != null) {
						setSelection.setAccessible(true);
						// All found markers are selected together; an empty array gives an empty
						// selection.
						setSelection.invoke(this, new StructuredSelection(statusMarkers), true);
					}
					
				} catch (CoreException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	/*
	 * Find the non-public setSelection(StructuredSelection, boolean) method
	 * declared in the marker view base class, so that markers can be selected
	 * from outside the view.
	 * Returns the method, or null if it could not be found.
	 */
	private Method getSelectionMethod() {
		// get method setSelection(StructuredSelection, boolean)
		Class<?> viewClass = getClass().getSuperclass().getSuperclass();
		Class[] cArg = new Class[2];
		cArg[0] = StructuredSelection.class;
		cArg[1] = boolean.class;
		Method setSelection = null;
		try {
			// getDeclaredMethod only sees methods declared on that exact class, not inherited
			// ones, so the class two levels up must be the one that declares it.
			setSelection = viewClass.getDeclaredMethod("setSelection", StructuredSelection.class, boolean.class);
		} catch (NoSuchMethodException | SecurityException e) {
			final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		// Null when the lookup failed; selectLineInStatusView then skips the selection.
		return setSelection;
	}

}
