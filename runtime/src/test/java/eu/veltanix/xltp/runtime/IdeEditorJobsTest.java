package eu.veltanix.xltp.runtime;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * The device editor's tabs and the views on the device, run in the IDE started by the README's start command, on
 * the device stand-in: the device of 012's tests, with its overcurrent alarm active, and the files of
 * src/test/resources/device: its alarm history with a snapshot (events.log), an object dictionary with a standard
 * object the tab shows (axis.odsys) and the firmware resources the status views show (sysres.xml, and blank icons).
 */
class IdeEditorJobsTest {

	/**
	 * Relative path, resolved against the working directory, so the tests must run from the module
	 * folder; the src/test/resources paths below depend on that too.
	 */
	static final Path DEVICE = Path.of("../012_provider/src/test/resources/device");

	static IdeJobs ide;

	@BeforeAll
	static void runJobsInTheIde() throws Exception {
		Path data = Files.createTempDirectory("xltp-editor-jobs");
		Path device = data.resolve("device");
		Files.createDirectories(device.resolve("root"));
		Files.createDirectories(device.resolve("virt"));
		// Appends 0 after the template's "activeEvents=", which raises the alarm. The deviceStatus
		// job writes "activeEvents=" back to clear the alarm, then restores this text.
		Files.writeString(device.resolve("device.properties"),
				Files.readString(DEVICE.resolve("device.properties")).replace("activeEvents=", "activeEvents=0"));
		// These two come from this module's resources, not from DEVICE as in the wizard test.
		for (String file : new String[] { "events.log", "axis.odsys" }) {
			Files.copy(Path.of("src/test/resources/device", file), device.resolve("root").resolve(file));
		}
		Files.copy(DEVICE.resolve("core.def.bin"), device.resolve("virt/core.def.bin"));
		// Closing the XZ stream writes its trailer; without the try block the .xz file would be
		// incomplete.
		try (OutputStream out = new XZOutputStream(Files.newOutputStream(device.resolve("virt/appParam.xml.xz")), new LZMA2Options())) {
			out.write(Files.readAllBytes(DEVICE.resolve("appParam.xml")));
		}
		// Closing the tar stream finishes the archive and then closes the XZ stream under it.
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
				new XZOutputStream(Files.newOutputStream(device.resolve("virt/sysres.tar.xz")), new LZMA2Options()))) {
			add(tar, "sysres.xml", Files.readAllBytes(Path.of("src/test/resources/device/sysres.xml")));
			for (String icon : new String[] { "ready", "run", "warning", "fault" }) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// Each icon is a fresh 32x16 RGB image encoded as PNG, added under
				// images/<name>.png.
				ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", png);
				add(tar, "images/" + icon + ".png", png.toByteArray());
			}
		}
		// The IDE is started only once for the whole class. IdeJobs waits until there is one
		// result line per job name, so these names must match the assertJob calls below.
		ide = new IdeJobs(device, Map.of("ALLUSERSPROFILE", data.resolve("profile").toString(),
				"APPDATA", data.resolve("profile").toString(), "TEMP", data.resolve("temp").toString()),
				Map.of("xltp.jobs.data", data.toString()),
				"EditorJobs.systemStatusView", "EditorJobs.deviceStatus", "EditorJobs.alarmHistory", "EditorJobs.parameters",
				"EditorJobs.parameterValidation", "EditorJobs.oscilloscope", "EditorJobs.objectsDictionary");
	}

	private static void add(TarArchiveOutputStream tar, String name, byte[] content) throws Exception {
		TarArchiveEntry entry = new TarArchiveEntry(name);
		// The size must be set before putArchiveEntry, because the tar header carrying it is
		// written then and the content must match it.
		entry.setSize(content.length);
		tar.putArchiveEntry(entry);
		tar.write(content);
		tar.closeArchiveEntry();
	}

	@Test
	void parameters() {
		// If the job wrote no result, the actual text becomes "no result for " plus the job name.
		ide.assertJob("EditorJobs.parameters");
	}

	@Test
	void parameterValidation() {
		ide.assertJob("EditorJobs.parameterValidation");
	}

	@Test
	void deviceStatus() {
		ide.assertJob("EditorJobs.deviceStatus");
	}

	@Test
	void alarmHistory() {
		ide.assertJob("EditorJobs.alarmHistory");
	}

	@Test
	void oscilloscope() {
		ide.assertJob("EditorJobs.oscilloscope");
	}

	@Test
	void objectsDictionary() {
		ide.assertJob("EditorJobs.objectsDictionary");
	}

	@Test
	void systemStatusView() {
		ide.assertJob("EditorJobs.systemStatusView");
	}
}
