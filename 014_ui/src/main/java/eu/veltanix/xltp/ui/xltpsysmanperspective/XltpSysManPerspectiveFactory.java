/*
 * Sets up the starting layout of an Eclipse workbench perspective: it adds view shortcuts, then
 * places a left folder and a bottom folder next to the editor area. getXltpPerspectiveId builds
 * the perspective's id from the plug-in bundle's symbolic name.
 */
package eu.veltanix.xltp.ui.xltpsysmanperspective;

import eu.veltanix.xltp.ui.Activator;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class XltpSysManPerspectiveFactory implements IPerspectiveFactory {
	  
	/**
	 * Lowercases the bundle's symbolic name before adding the suffix, so a bundle named "A.B"
	 * gives "a.b.xltpSysManPerspective".
	 */
	public static String getXltpPerspectiveId()
	{
		String result = null;
		result = Activator.getContext().getBundle().getSymbolicName().toLowerCase();
		result = result + ".xltpSysManPerspective";
	    return result;     
	    }
	
	
	
      public void createInitialLayout(IPageLayout layout) {
            
            // Shortcuts only add entries to the Show View menu; the folders below decide which
            // views open.
            layout.addShowViewShortcut("org.eclipse.ui.navigator.ProjectExplorer");
            layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
            layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
            layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
            layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
            layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
            layout.addShowViewShortcut("org.eclipse.ui.views.ProgressView");
            layout.addShowViewShortcut("eu.veltanix.xltp.ui.SystemStatusView");

            String editorArea = layout.getEditorArea();
            
            IFolderLayout left = 
            		layout.createFolder("leftSide", IPageLayout.LEFT, 0.25f, editorArea);
            left.addView("org.eclipse.ui.navigator.ProjectExplorer");
            left.addView(IPageLayout.ID_OUTLINE);
            
            IFolderLayout bottom = 
            		layout.createFolder("bottomSide", IPageLayout.BOTTOM, 0.5f, editorArea);
            bottom.addView("eu.veltanix.xltp.ui.SystemStatusView");
            bottom.addView("eu.veltanix.xltp.ui.XLTPLogViewIdentifier");
            bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
            bottom.addView(IPageLayout.ID_TASK_LIST);
            bottom.addView("org.eclipse.ui.views.ProgressView");
            
      }
}
