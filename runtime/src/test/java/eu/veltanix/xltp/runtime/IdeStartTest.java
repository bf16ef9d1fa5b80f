/*
 * Starts Xvfb, runs the start command on its display, then polls with xdotool for the IDE window.
 * Once the window is up, it scans the captured log for errors. Both processes are ended in
 * finally, including children of the IDE.
 */
package eu.veltanix.xltp.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program with the README's start command under Xvfb: the IDE window must come up, and the
 * log must report no bundle of the build that does not resolve and no component that fails.
 */
class IdeStartTest {

	/**
	 * Resolved against the working directory; IdeJobs reuses this path to start the IDE.
	 */
	static final File START_COMMAND = new File("../xltp").getAbsoluteFile();

	@Test
	void ideWindowComesUpWithNoErrorInTheLog(@TempDir Path dir) throws Exception {
		// -displayfd 1 makes Xvfb pick a free display and print its number on stdout, which is
		// read on the next lines.
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24").start();
		Process ide = null;
		try {
			String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
			Path log = dir.resolve("ide.log");
			ProcessBuilder start = new ProcessBuilder(START_COMMAND.getPath(), "-data", dir.resolve("workspace").toString())
					.redirectErrorStream(true).redirectOutput(log.toFile());
			start.environment().put("DISPLAY", display);
			ide = start.start();

			boolean windowShown = false;
			// At most 120 one-second polls, stopping early once the window shows or the IDE exits.
			for (int i = 0; i < 120 && !windowShown && ide.isAlive(); i++) {
				Thread.sleep(1000);
				windowShown = windowTitles(display).stream().anyMatch(title -> title.endsWith("XLTP IDE"));
			}
			// Gives messages logged just after the window appears time to reach the log file.
			Thread.sleep(3000);
			String output = Files.readString(log);
			assertTrue(windowShown, "the IDE window did not come up:\n" + output);
			// Keeps "!ENTRY" lines whose third space-separated token is 4, the Eclipse log's error
			// severity (for example "!ENTRY bundle 4 0 ..."). Also keeps lines about this
			// program's bundles that report something unresolved.
			List<String> errors = output.lines()
					.filter(line -> line.startsWith("!ENTRY") && line.split(" ")[2].equals("4")
							|| line.contains("eu.veltanix") && (line.contains("not resolved") || line.contains("Unresolved")))
					.collect(Collectors.toList());
			assertEquals(List.of(), errors, output);
		} finally {
			if (ide != null) {
				// Child processes are ended first so none outlives the start command.
				ide.descendants().forEach(ProcessHandle::destroy);
				ide.destroy();
				ide.waitFor(20, TimeUnit.SECONDS);
			}
			xvfb.destroy();
		}
	}

	private static List<String> windowTitles(String display) throws Exception {
		// Prints the name of every window matching "XLTP IDE", one per line. Error output is
		// merged in, but it does not end with the title, so it never counts as the window.
		ProcessBuilder search = new ProcessBuilder("xdotool", "search", "--name", "XLTP IDE", "getwindowname", "%@");
		search.environment().put("DISPLAY", display);
		Process process = search.redirectErrorStream(true).start();
		List<String> titles = new BufferedReader(new InputStreamReader(process.getInputStream())).lines()
				.map(String::trim).collect(Collectors.toList());
		process.waitFor();
		return titles;
	}
}
