package eu.veltanix.xltp.DeviceCommunication.Services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.DeviceCommunication.IRemoteFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Upload, list, download and delete of a file on a store of the device, through the file transfer service and
 * the end callbacks of the native file server (RemoteFSManager's workspace jobs need a running workspace:
 * {@link DirectRemoteFSManager} waits for the callbacks as they do).
 */
class FileTransferProviderTest {

	private static DeviceServices device;
	private static final byte[] REMOTE_ID = DatatypeConverter.parseHexBinary(DeviceServices.REMOTE_ID);

	@BeforeAll
	static void wire() throws Exception {
		device = DeviceServices.get();
	}

	@Test
	void anUploadedFileIsListedDownloadedBackAndDeleted(@TempDir Path local) throws IOException {
		byte[] content = "speedRef=2000\n".getBytes(StandardCharsets.UTF_8);
		// JUnit deletes the TempDir folder, with both files, after the test.
		Path upload = Files.write(local.resolve("setup.txt"), content);

		// The source is given as a file URI, and the target is a path in the store "root".
		assertTrue(device.remoteFS.putFileToRemote(REMOTE_ID, "root", upload.toUri().toString(), "setup.txt", 0));
		// Checking the size too means a cut-off upload fails here.
		assertTrue(isListed("setup.txt", content.length));

		Path download = local.resolve("downloaded.txt");
		// Unlike the upload source, the download target is a plain local path.
		assertTrue(device.remoteFS.getFileFromRemote(REMOTE_ID, "root", "setup.txt", download.toString()));
		assertArrayEquals(content, Files.readAllBytes(download));

		assertTrue(device.remoteFS.deleteRemoteFile(REMOTE_ID, "root", "setup.txt"));
		// A listing that fails also counts as not listed.
		assertFalse(isListed("setup.txt", content.length));
	}

	private boolean isListed(String name, int size) {
		List<IRemoteFile> files = device.remoteFS.getRemoteFileList(REMOTE_ID, "root");
		return files != null && files.stream().anyMatch(f -> f.getFileName().equals(name) && f.getFileSize() == size);
	}
}
