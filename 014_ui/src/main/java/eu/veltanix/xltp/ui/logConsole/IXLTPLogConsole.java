package eu.veltanix.xltp.ui.logConsole;

import java.util.function.Consumer;

/**
 * The XLTP log console: collects what the application logs through
 * java.util.logging and hands it to the XLTP Log view.
 */
public interface IXLTPLogConsole {

	/** Starts collecting the records logged on the global logger. */
	public void initService();

	/** Returns the text of the records collected so far. */
	public String getLogText();

	/** Registers a listener that receives the text of each new record. */
	public void addLogListener(Consumer<String> listener);

	public void removeLogListener(Consumer<String> listener);

}
