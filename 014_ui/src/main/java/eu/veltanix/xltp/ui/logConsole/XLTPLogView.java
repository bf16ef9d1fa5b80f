/*
 * Opens a read-only text area, fills it with what the log console has collected so far, then
 * appends each new record sent to its listener and scrolls to the last line. The console is found
 * as an OSGi service through the plug-in's bundle context; if none is registered the view stays
 * empty. dispose unregisters the listener.
 */
package eu.veltanix.xltp.ui.logConsole;

import eu.veltanix.xltp.ui.Activator;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;

/**
 * The XLTP Log view (eu.veltanix.xltp.ui.XLTPLogViewIdentifier): shows what
 * the XLTP log console has collected, and follows it as new records come.
 */
public class XLTPLogView extends ViewPart {

	public static final String ID = "eu.veltanix.xltp.ui.XLTPLogViewIdentifier"; //$NON-NLS-1$

	private StyledText logText;
	private IXLTPLogConsole logConsole;

	/**
	 * Runs on the logging thread, so the append is handed to the SWT display thread with
	 * asyncExec; the disposed check is repeated there because the widget can be disposed before
	 * the queued code runs.
	 */
	private final Consumer<String> logListener = text -> {
		if (logText != null && !logText.isDisposed()) {
			logText.getDisplay().asyncExec(() -> {
				if (!logText.isDisposed()) {
					logText.append(text);
					logText.setTopIndex(logText.getLineCount() - 1);
				}
			});
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		logText = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		ServiceReference<IXLTPLogConsole> logConsoleRef = Activator.getContext().getServiceReference(IXLTPLogConsole.class);
		if (logConsoleRef != null) {
			logConsole = Activator.getContext().getService(logConsoleRef);
			logText.setText(logConsole.getLogText());
			logText.setTopIndex(logText.getLineCount() - 1);
			logConsole.addLogListener(logListener);
		}
	}

	@Override
	public void setFocus() {
		logText.setFocus();
	}

	@Override
	public void dispose() {
		// logConsole stays null when no service was found, and then no listener was added.
		if (logConsole != null) {
			logConsole.removeLogListener(logListener);
		}
		super.dispose();
	}

}
