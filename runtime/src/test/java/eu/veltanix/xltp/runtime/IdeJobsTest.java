package eu.veltanix.xltp.runtime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The IDE's perspective and views, run in the IDE started by the README's start command. */
class IdeJobsTest {

	static IdeJobs ide;

	@BeforeAll
	static void runJobsInTheIde() throws Exception {
		// These jobs need no device, so none is served.
		ide = new IdeJobs(null, "ViewJobs.switchPerspective", "ViewJobs.logView");
	}

	@Test
	void switchPerspective() {
		ide.assertJob("ViewJobs.switchPerspective");
	}

	@Test
	void logView() {
		ide.assertJob("ViewJobs.logView");
	}
}
