/*
 * Runs the alarm history service on the shared device, whose remote file system reaches the device
 * files directly. It checks both the decoded XML and that the downloaded logs are gone from TEMP
 * afterwards.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;

/**
 * The alarm history: the device's event logs are listed, downloaded to TEMP and decoded to XML.
 */
class AlarmHistoryServiceTest {

	@Test
	void theEventLogsOfTheDeviceAreDecodedAndTheDownloadsRemoved() throws Exception {
		DeviceServices device = DeviceServices.get();
		AlarmHistoryService history = new AlarmHistoryService();
		history.setRemoteFSService(device.remoteFS);
		history.activate();

		String xml = read(history.getXmlAlarmHistory(DatatypeConverter.parseHexBinary(DeviceServices.REMOTE_ID)));

		assertTrue(xml.contains("<Name>EVT_OVERCURRENT</Name>"), xml);
		// The download folder is named after the remote id in hex and must be gone once the XML is
		// made.
		assertFalse(new File(System.getenv("TEMP"), "Phase Motion Control/TempAlarmHistory/" + DeviceServices.REMOTE_ID).exists());
	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
