/*
 * Checks that XLTPLogConsole passes records of the global java.util.logging logger to its
 * listeners and its log text only between initService and deactivate.
 */
package eu.veltanix.xltp.ui.logConsole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class XLTPLogConsoleTest {

	@Test
	void theGlobalLogReachesTheLogViewUntilTheServiceStops() {
		XLTPLogConsole console = new XLTPLogConsole();
		List<String> shown = new ArrayList<>();
		// The listener is added before initService, and the single warning must reach it exactly
		// once.
		console.addLogListener(shown::add);
		console.initService();
		try {
			Logger.getGlobal().log(Level.WARNING, "device 42 is not answering");

			assertEquals(1, shown.size());
			assertTrue(shown.get(0).contains("device 42 is not answering"));
			assertTrue(console.getLogText().contains("WARNING"));
		} finally {
			// Done in finally so a failed assertion does not leave the console attached to the
			// global logger.
			console.deactivate();
		}
		Logger.getGlobal().log(Level.WARNING, "after the service stopped");
		assertFalse(console.getLogText().contains("after the service stopped"));
	}
}
