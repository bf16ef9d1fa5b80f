package eu.veltanix.xltp;

import org.eclipse.ui.internal.ide.application.IDEApplication;

/**
 * The IDE window of the XLTP IDE: the Eclipse IDE's own application, with its workspace
 * selection and workbench.
 */
@SuppressWarnings("restriction")
public class XltpIDEApplication extends IDEApplication {
}
