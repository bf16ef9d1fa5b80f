package eu.veltanix.xltp.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

/**
 * Runs IDE jobs end to end: the README's start command opens the IDE under Xvfb with a driver bundle
 * (src/test/resources/jobs-bundle and the package eu.veltanix.xltp.runtime.jobs) that runs each job
 * ({@code Class.method} of that package) in the running IDE and writes its result.
 */
class IdeJobs {

	final Path dir;
	final Map<String, String> results;

	/**
	 * @param device the device folder the device stand-in serves, or null for none
	 */
	IdeJobs(Path device, String... jobs) throws Exception {
		this(device, Map.of(), Map.of(), jobs);
	}

	/**
	 * @param device the device folder the device stand-in serves, or null for none
	 * @param environment more environment variables of the start command
	 * @param properties more system properties of the IDE (values without spaces), e.g. the data of the jobs
	 */
	IdeJobs(Path device, Map<String, String> environment, Map<String, String> properties, String... jobs) throws Exception {
		// Each instance gets its own folder for the bundle jar, the workspace, ide.log and
		// jobs.txt.
		dir = Files.createTempDirectory("xltp-jobs");
		Path bundle = dir.resolve("eu.veltanix.xltp.runtime.jobs.jar");
		Path classes = Path.of("target/test-classes");
		// The bundle holds its manifest, plugin.xml and the compiled jobs package. Entry names are
		// relative to test-classes, so they match the package paths.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(bundle),
				new Manifest(Files.newInputStream(classes.resolve("jobs-bundle/META-INF/MANIFEST.MF"))))) {
			jar.putNextEntry(new ZipEntry("plugin.xml"));
			jar.write(Files.readAllBytes(classes.resolve("jobs-bundle/plugin.xml")));
			try (Stream<Path> files = Files.walk(classes.resolve("eu/veltanix/xltp/runtime/jobs"))) {
				for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
					jar.putNextEntry(new ZipEntry(classes.relativize(file).toString()));
					jar.write(Files.readAllBytes(file));
				}
			}
		}
		Properties config = new Properties();
		// The product's own osgi.bundles list is kept and the jobs bundle appended to it.
		// Replacing the list would start the IDE without its bundles.
		config.load(Files.newInputStream(Path.of("target/xltp/configuration/config.ini")));
		Path out = dir.resolve("jobs.txt");

		// With -displayfd 1, Xvfb picks a free display and writes its number to stdout once it is
		// ready. Reading that line therefore also waits for the server.
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24").start();
		try {
			String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
			ProcessBuilder start = new ProcessBuilder(IdeStartTest.START_COMMAND.getPath(), "-data", dir.resolve("workspace").toString())
					.redirectErrorStream(true).redirectOutput(dir.resolve("ide.log").toFile());
			start.environment().put("DISPLAY", display);
			start.environment().put("XLTP_DEVICE_DIR", (device != null ? device : dir.resolve("device")).toString());
			start.environment().putAll(environment);
			// The JVM splits JAVA_TOOL_OPTIONS at spaces, which is why property values must not
			// contain any. The "@start" suffix starts the jobs bundle.
			start.environment().put("JAVA_TOOL_OPTIONS", String.join(" ",
					"-Dosgi.bundles=" + config.getProperty("osgi.bundles") + ",reference:file:" + bundle + "@start",
					"-Dxltp.jobs=" + String.join(",", jobs), "-Dxltp.jobs.out=" + out)
					+ properties.entrySet().stream().map(p -> " -D" + p.getKey() + "=" + p.getValue()).collect(Collectors.joining()));
			Process ide = start.start();
			// the IDE is ended once every job has its result, should it not close by itself
			long end = System.currentTimeMillis() + 600_000;
			while (ide.isAlive() && System.currentTimeMillis() < end
					&& (!Files.exists(out) || Files.readAllLines(out).size() < jobs.length)) {
				Thread.sleep(500);
			}
			// The IDE gets 10 s to close by itself. After that, its child processes are destroyed
			// before the IDE itself.
			if (!ide.waitFor(10, TimeUnit.SECONDS)) {
				ide.descendants().forEach(ProcessHandle::destroy);
				ide.destroy();
				ide.waitFor(20, TimeUnit.SECONDS);
			}
		} finally {
			// Xvfb is ended even when starting or waiting fails, so no display server is left
			// running.
			xvfb.destroy();
		}
		// A result line reads "PASS job" or "FAIL job: message", and the key is its second token.
		// For example, "FAIL EditorJobs.parameters: timed out" gives the key
		// EditorJobs.parameters. A job written twice makes toMap throw. With no file, every
		// assertJob reports "no result for".
		results = Files.exists(out) ? Files.readAllLines(out).stream()
				.collect(Collectors.toMap(line -> line.split("[ :]")[1], Function.identity())) : Map.of();
		// The IDE's log is printed only when a result is missing or a job failed.
		if (results.size() < jobs.length || results.values().stream().anyMatch(line -> line.startsWith("FAIL"))) {
			System.out.println(Files.readString(dir.resolve("ide.log")));
		}
	}

	void assertJob(String job) {
		// A result keeps its message on one line, with '|' for the line breaks, so they are
		// restored here for a readable failure.
		assertEquals("PASS " + job, results.getOrDefault(job, "no result for " + job).replace('|', '\n'));
	}
}
