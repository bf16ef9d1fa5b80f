package eu.veltanix.xltp.ui.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Property tester used to limit the menu item display in the file explorer to the Project System Manager Nature
 *
 */
public class CacheContentPropertyTester extends PropertyTester {

  /**
   * Constructor of the property tester, which does nothing
   */
  public CacheContentPropertyTester() {
    super();
  }

  /**
   * Returns true only for the project explorer with a copied XLTP project. The property, args and
   * expectedValue are ignored.
   */
  @Override
  public boolean test(final Object receiver, final String property,
      final Object[] args, final Object expectedValue) {
    boolean result = false;

    // This identifies the correct context by testing if the event is launched from the
    // file explorer tree view
    if (receiver instanceof ProjectExplorer) {
      // The clipboard is tested to be sure ther is a "copied" project in the
      // content cache
      final Clipboard clipboard = new Clipboard(Display.getDefault());
      final ResourceTransfer resTransfer = ResourceTransfer.getInstance();
      final IResource[] resourceData =
          (IResource[]) clipboard.getContents(resTransfer);
      // Disposed right after reading because each test call creates its own Clipboard, which holds
      // native resources.
      clipboard.dispose();
      // Only the first copied resource is checked, so a selection starting with a file yields
      // false even if later entries are projects. The PROJECT type check keeps the cast to
      // IProject valid.
      if (resourceData != null && resourceData.length > 0
          && resourceData[0].getType() == IResource.PROJECT) {

        // Here, a project is copied into the clipboard
        final IProject clipboardPrj = (IProject) resourceData[0];
        try {
          // Finally, the clipboard content is tested for XLTP nature
          result = clipboardPrj.hasNature("eu.veltanix.xltp.Project.provider.XltpNature");

        }
        catch (final CoreException e) {
          // Generate a log entry in case of test impossible
          final IStatus status =
              new Status(IStatus.ERROR, getClass().getPackageName(),
                  e.getMessage(), e);
          // A failed nature check is logged to both logs and leaves the result false.
          ResourcesPlugin.getPlugin().getLog().log(status);
          Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
      }
    }

    return result;
  }

}
