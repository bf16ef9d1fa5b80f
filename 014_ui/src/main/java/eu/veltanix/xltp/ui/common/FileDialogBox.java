/*
 * Opens an SWT file dialog that starts in the stored folder and filters by the given extensions,
 * returning the chosen file as an Eclipse IPath.
 */
package eu.veltanix.xltp.ui.common;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileDialogBox {
  
  private Shell shell;
  private String startPath;

  public FileDialogBox(Shell shell, String startPath) {
    this.shell = shell;
    this.startPath = startPath;
  }

  public IPath openFileDialog(String[] extensions, int options) {
    IPath result = null;
    String fileName = null;
    FileDialog dialog = new FileDialog(this.shell, options);
    if (dialog != null) {
      dialog.setFilterPath(this.startPath);
      dialog.setFilterExtensions(extensions);
      // open() blocks until the dialog closes and yields null on cancel, so result then stays
      // null.
      fileName = dialog.open();
      if (fileName != null) {
        result = new Path(fileName);
      }      
    }
    return result;
  }

}
