package eu.veltanix.xltp.runtime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * The wizards and the commands on XLTP projects, run in the IDE started by the README's start command, on the
 * device stand-in: the device of 012's tests, and a second device running another parameter table of the same
 * application (another table id, speedRef replaced by speedMax), to which a project is retargeted.
 */
class IdeWizardJobsTest {

	static final Path DEVICE = Path.of("../012_provider/src/test/resources/device");

	static IdeJobs ide;

	@BeforeAll
	static void runJobsInTheIde() throws Exception {
		Path data = Files.createTempDirectory("xltp-wizard-jobs");
		String table = Files.readString(DEVICE.resolve("appParam.xml"));
		// The first device keeps the template's own remote id, so its replace changes nothing.
		Path device = device(data.resolve("device"), "12E40DE7000000010000000000000012", table);
		// A third identifier in the table also gets a different value, so that identifier differs
		// from the first device's too.
		Path otherDevice = device(data.resolve("otherDevice"), "12E40DE7000000020000000000000012",
				table.replace("7AB1E12A000000120000001200000012", "7AB1E12A000000120000001200000013")
						.replace("speedRef", "speedMax").replace("UIDE2D721E3D99E246E2430EB1A81B9E289", "UIF4C1E304738972A7CB91CD149834FE825"));
		// The profile, temp and job data folders go under data, so this run shares nothing with
		// other runs.
		ide = new IdeJobs(device, Map.of("ALLUSERSPROFILE", data.resolve("profile").toString(),
				"APPDATA", data.resolve("profile").toString(), "TEMP", data.resolve("temp").toString()),
				Map.of("xltp.jobs.data", data.toString(), "xltp.jobs.otherDevice", otherDevice.toString()),
				"WizardJobs.newProjectFromDevice", "WizardJobs.exportParamTable", "WizardJobs.newProjectFromXparFile",
				"WizardJobs.cachedParamTablesDialog", "WizardJobs.newProjectFromCache", "WizardJobs.importParamTable",
				"WizardJobs.retargetDevice", "WizardJobs.showParamTable");
	}

	/** a device folder of the stand-in (stubs/device) running that parameter table */
	static Path device(Path folder, String remoteId, String table) throws Exception {
		Files.createDirectories(folder.resolve("virt"));
		Files.createDirectories(folder.resolve("root"));
		// Only the remote id differs from the template's device.properties.
		Files.writeString(folder.resolve("device.properties"), Files.readString(DEVICE.resolve("device.properties"))
				.replace("12E40DE7000000010000000000000012", remoteId));
		// Unlike the editor test, these root files come from DEVICE's own root folder.
		for (String file : new String[] { "root/events.log", "root/axis.odsys" }) {
			Files.copy(DEVICE.resolve(file), folder.resolve(file));
		}
		Files.copy(DEVICE.resolve("core.def.bin"), folder.resolve("virt/core.def.bin"));
		// The table is stored as UTF-8 and xz-compressed; closing the XZ stream completes the
		// file.
		try (InputStream in = new ByteArrayInputStream(table.getBytes("UTF-8"));
				OutputStream out = new XZOutputStream(Files.newOutputStream(folder.resolve("virt/appParam.xml.xz")),
						new LZMA2Options())) {
			in.transferTo(out);
		}
		return folder;
	}

	@Test
	void newProjectFromDevice() {
		// Reads only the result recorded in runJobsInTheIde; a missing result fails with "no
		// result for".
		ide.assertJob("WizardJobs.newProjectFromDevice");
	}

	@Test
	void exportParamTable() {
		ide.assertJob("WizardJobs.exportParamTable");
	}

	@Test
	void newProjectFromXparFile() {
		ide.assertJob("WizardJobs.newProjectFromXparFile");
	}

	@Test
	void cachedParamTablesDialog() {
		ide.assertJob("WizardJobs.cachedParamTablesDialog");
	}

	@Test
	void newProjectFromCache() {
		ide.assertJob("WizardJobs.newProjectFromCache");
	}

	@Test
	void importParamTable() {
		ide.assertJob("WizardJobs.importParamTable");
	}

	@Test
	void retargetDevice() {
		ide.assertJob("WizardJobs.retargetDevice");
	}

	@Test
	void showParamTable() {
		ide.assertJob("WizardJobs.showParamTable");
	}
}
