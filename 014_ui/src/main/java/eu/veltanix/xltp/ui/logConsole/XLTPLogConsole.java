/*
 * Installs a java.util.logging handler on the global logger when initService is called, appends
 * each formatted record to an in-memory text buffer, and pushes the same text to every registered
 * listener. A reader takes the buffer once through getLogText and then follows new records through
 * a listener. deactivate detaches the handler, but the buffer and the listeners stay.
 */
package eu.veltanix.xltp.ui.logConsole;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Collects the records of the global logger (the whole application logs with
 * Logger.getGlobal()) and forwards them to the XLTP Log view.
 */
@Component(service = IXLTPLogConsole.class)
public class XLTPLogConsole implements IXLTPLogConsole {

	/**
	 * Guarded by its own monitor rather than by this, so logging threads never wait on initService
	 * or deactivate.
	 */
	private final StringBuilder logText = new StringBuilder();
	/**
	 * Copy-on-write, so listeners can be added or removed while a record is being dispatched
	 * without a ConcurrentModificationException.
	 */
	private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();
	private Handler logHandler;

	@Override
	public synchronized void initService() {
		// The null check makes repeated calls install the handler only once.
		if (logHandler == null) {
			logHandler = new Handler() {
				@Override
				public void publish(LogRecord record) {
					if (isLoggable(record)) {
						// The handler's own level decides what passes; the SimpleFormatter set
						// below turns the record into text.
						appendRecord(getFormatter().format(record));
					}
				}

				@Override
				public void flush() {
				}

				@Override
				public void close() {
				}
			};
			logHandler.setFormatter(new SimpleFormatter());
			Logger.getGlobal().addHandler(logHandler);
		}
	}

	@Deactivate
	public synchronized void deactivate() {
		if (logHandler != null) {
			Logger.getGlobal().removeHandler(logHandler);
			logHandler = null;
		}
	}

	/**
	 * Appends under the buffer lock, then notifies outside it, so a slow listener does not hold up
	 * getLogText; listeners run on the thread that logged.
	 */
	private void appendRecord(String text) {
		synchronized (logText) {
			logText.append(text);
		}
		for (Consumer<String> listener : listeners) {
			listener.accept(text);
		}
	}

	@Override
	public String getLogText() {
		synchronized (logText) {
			return logText.toString();
		}
	}

	@Override
	public void addLogListener(Consumer<String> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLogListener(Consumer<String> listener) {
		listeners.remove(listener);
	}

}
