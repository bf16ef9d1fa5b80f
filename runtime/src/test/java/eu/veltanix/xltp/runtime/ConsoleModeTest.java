/*
 * Runs the application's start command as a child process in console mode and checks its exit
 * status, its console output and the files it writes. The process runs in a temporary directory
 * that also holds its workspace. consoleMode needs dir to be set first and, where sources are
 * needed, copySources to have run. It stores the merged stdout and stderr in output, which every
 * assertion passes as its message so a failure shows the log.
 */
package eu.veltanix.xltp.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.XZInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The console mode through the start command: annotated C sources to the XML parameter table, the C
 * initialisation file and the xz-compressed table; its error paths. Paths are given relative to the
 * working directory.
 */
class ConsoleModeTest {

	/**
	 * Resolved once against the working directory of the test run, so the launcher must be at xltp
	 * in the parent of that directory.
	 */
	static final File START_COMMAND = new File("../xltp").getAbsoluteFile();
	static final String NAMESPACE = "http://www.veltanix.eu/xltpApplication";

	private Path dir;
	private String output;

	/**
	 * Runs the console mode in dir with a workspace there.
	 *
	 * @return the exit status
	 */
	private int consoleMode(String... arguments) throws Exception {
		// The fixed arguments come first: the start command, -data with a workspace inside dir,
		// and -xltpConsoleMode; the test's own arguments follow.
		List<String> command = new ArrayList<>(Arrays.asList(START_COMMAND.getPath(), "-data",
				dir.resolve("workspace").toString(), "-xltpConsoleMode"));
		command.addAll(Arrays.asList(arguments));
		Path log = dir.resolve("console.log");
		// The process runs in dir, so the relative paths in the arguments resolve there; stderr
		// joins stdout in console.log.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(log.toFile()).start();
		// After 240 seconds the children are destroyed while they can still be found through the
		// running process, then the process itself, and the log so far becomes the failure
		// message.
		if (!process.waitFor(240, TimeUnit.SECONDS)) {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
			throw new AssertionError("the console mode did not end:\n" + Files.readString(log));
		}
		output = Files.readString(log);
		return process.exitValue();
	}

	/**
	 * Copies a sample source folder of the test resources to dir/src.
	 */
	private void copySources(String sample) throws Exception {
		URL url = getClass().getResource("/consolemode/" + sample);
		// Paths.get on the resource URI needs the test resources as plain directories; only the
		// top-level files of the sample are copied.
		Path source = Paths.get(url.toURI());
		Path target = dir.resolve("src");
		Files.createDirectories(target);
		try (Stream<Path> files = Files.list(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, target.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Text of every element with this local name in the XLTP namespace, in document order; the
	 * list is empty if there is none.
	 */
	private static List<String> texts(Document document, String localName) {
		List<String> result = new ArrayList<>();
		NodeList nodes = document.getElementsByTagNameNS(NAMESPACE, localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add(nodes.item(i).getTextContent());
		}
		return result;
	}

	@Test
	void annotatedSourcesGiveParameterTableInitFileAndXz(@TempDir Path tempDir) throws Exception {
		dir = tempDir;
		copySources("drive");
		int status = consoleMode("-srcDir", "src", "-XMLFile", "out/appParam.xml", "-cInitFile", "init_settings.c",
				"-UUID", "00c0ffee", "-description", "Drive", "-version", "2.1");
		assertEquals(0, status, output);

		Path xml = dir.resolve("out/appParam.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document table = factory.newDocumentBuilder().parse(xml.toFile());
		// The UUID given as 00c0ffee comes back in upper case.
		assertEquals(List.of("00C0FFEE"), texts(table, "projectUUID"));
		assertEquals(List.of("Drive"), texts(table, "projectDescription"));
		assertEquals(List.of("2.1"), texts(table, "projectVersion"));
		assertEquals(List.of("speed", "state", "loop", "kp", "ki", "current", "current", "current"),
				texts(table, "varName"));
		assertEquals(List.of("ReadWrite", "ReadOnly", "ReadWrite", "ReadWrite", "ReadOnly", "ReadOnly", "ReadOnly"),
				texts(table, "accessMode"));
		assertTrue(texts(table, "description").containsAll(List.of("speed set point", "proportional gain", "off", "on")));
		// Compared sorted, so the order of the enum items in the table does not matter.
		assertEquals(List.of("STATE_OFF", "STATE_ON", "__XEvCritical", "__XEvWarning").stream().sorted().toList(),
				texts(table, "enumItemName").stream().sorted().toList());
		assertEquals(List.of("EvOverTemp"), texts(table, "eventName"));
		assertEquals(List.of("__XEvCritical"), texts(table, "eventSeverity"));
		assertEquals(List.of("Over temperature"), texts(table, "eventDescription"));

		try (InputStream xz = new XZInputStream(Files.newInputStream(dir.resolve("out/appParam.xml.xz")))) {
			// The xz file must decompress to exactly the bytes of the XML file.
			assertArrayEquals(Files.readAllBytes(xml), xz.readAllBytes());
		}

		String initFile = Files.readString(dir.resolve("init_settings.c"));
		assertTrue(initFile.contains("#include \"drive.h\""), initFile);
		// The table id read from the XML must appear in the init file, which ties the two outputs
		// together.
		assertTrue(initFile.contains("xltpParamTableId[] = \"" + texts(table, "paramTableId").get(0) + "\""), initFile);
		assertTrue(initFile.contains("const uint16_t EvOverTemp = 0;"), initFile);
		assertTrue(initFile.contains("speed = 1500;"), initFile);
		assertTrue(initFile.contains("loop.kp = 12;"), initFile);
	}

	@Test
	void annotationErrorIsReportedWithFileAndLine(@TempDir Path tempDir) throws Exception {
		dir = tempDir;
		copySources("faulty");
		int status = consoleMode("-srcDir", "src", "-XMLFile", "out/appParam.xml", "-cInitFile", "init_settings.c");
		assertNotEquals(0, status, output);
		assertTrue(output.contains("XLTP annotation error: Invalid Annotation in Declarator  in file faulty.c on line 4"),
				output);
		assertTrue(output.contains("XML data extraction failed."), output);
		// A failed extraction leaves no XML file behind.
		assertFalse(Files.exists(dir.resolve("out/appParam.xml")));
	}

	@Test
	void missingArgumentExits87(@TempDir Path tempDir) throws Exception {
		dir = tempDir;
		copySources("drive");
		// Without -XMLFile the run must end with status 87 and name the missing parameter.
		int status = consoleMode("-srcDir", "src", "-cInitFile", "init_settings.c");
		assertEquals(87, status, output);
		assertTrue(output.contains("Error: missing command line parameter -XMLFile"), output);
	}
}
