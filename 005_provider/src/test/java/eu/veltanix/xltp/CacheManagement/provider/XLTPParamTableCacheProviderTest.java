/*
 * Runs the parameter table cache provider against the shared DeviceServices device, with an XZ
 * extraction service made from a stub. The first test fetches the project's table into the emptied
 * cache, then finds it both by id and in the list of available tables. The second test gives the
 * cache a core communication service that claims another table id, and expects the download to be
 * refused with nothing stored under that id. cacheOn builds each provider as DS would, with its
 * own temporary folder over the device's remote file system.
 */
package eu.veltanix.xltp.CacheManagement.provider;

import static eu.veltanix.xltp.DeviceCommunication.Services.DeviceServices.PARAM_TABLE_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLManager;
import eu.veltanix.xltp.CacheManagement.IAvailableParamTablesInCache;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.Services.DeviceServices;
import eu.veltanix.xltp.DeviceCommunication.Services.Stubs;
import eu.veltanix.xltp.DeviceCommunication.provider.XltpParamTableTempFolder;
import eu.veltanix.xltp.Project.IXltpXZUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.XZInputStream;

/**
 * The parameter table cache on the stand-in device: a table the cache lacks is downloaded from the device,
 * checked, stored under its id and found there.
 */
class XLTPParamTableCacheProviderTest {

	private static DeviceServices device;
	private static final IXltpXMLManager xmlManager = new XltpXMLManager();
	/**
	 * Only xzExtractStream is answered: it decompresses the stream in a[0] into a[1] and returns
	 * the byte count. The IOException is rethrown unchecked because the lambda cannot throw a
	 * checked exception.
	 */
	private static final IXltpXZUtils xzUtils = Stubs.of(IXltpXZUtils.class, Map.of("xzExtractStream", a -> {
		try (InputStream in = new XZInputStream((InputStream) a[0])) {
			return in.transferTo((OutputStream) a[1]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}));

	@BeforeAll
	static void wire() throws Exception {
		device = DeviceServices.get();
		// Deletes the folder named by ALLUSERSPROFILE before the tests, so a table left by an
		// earlier run cannot be found in place of a download.
		EFS.getLocalFileSystem().getStore(new Path(System.getenv("ALLUSERSPROFILE"))).delete(EFS.NONE, null);
	}

	@Test
	void theTableOfTheDeviceIsStoredInTheCacheAndFoundThere() throws Exception {
		XLTPParamTableCacheProvider cache = cacheOn(device.coreCommunication);

		String table = read(cache.fetchParamTableFromCache(device.project));

		assertTrue(table.contains("<xltpNs:paramTableId>" + PARAM_TABLE_ID + "</xltpNs:paramTableId>"), table);
		// The stream fetched by id must hold exactly the fetched text, so the stored table is the
		// same as the one returned.
		assertEquals(table, read(cache.getXmlParamFileStream(PARAM_TABLE_ID)));
		IAvailableParamTablesInCache available = cache.getAvailableParamTablesList();
		IXmlProjectIdentifier identity = available.getAvailableDescriptions().stream()
				.filter(i -> PARAM_TABLE_ID.equals(i.getParamTableId())).findFirst().orElseThrow();
		assertEquals(PARAM_TABLE_ID, available.getParamTableName(identity));
	}

	@Test
	void aDownloadedTableWithAnotherIdThanTheDeviceSaysIsRefused() {
		String claimedId = "0000000000000000000000000000C1A1";
		// The stub answers only getRemoteParamTableIdentifier, and its id differs from
		// PARAM_TABLE_ID, the id of the table the device holds.
		ICoreCommunication claimingAnotherTable = Stubs.of(ICoreCommunication.class,
				Map.of("getRemoteParamTableIdentifier", a -> claimedId));
		XLTPParamTableCacheProvider cache = cacheOn(claimingAnotherTable);

		assertThrows(ParamTableSystemErrorException.class, () -> cache.fetchParamTableFromCache(device.project));
		assertNull(cache.getXmlParamFileStream(claimedId));
	}

	/**
	 * The cache as DS wires it, with the temporary folder service of the device communication part.
	 */
	private static XLTPParamTableCacheProvider cacheOn(ICoreCommunication coreCommunication) {
		XltpParamTableTempFolder tempFolder = new XltpParamTableTempFolder();
		tempFolder.setRemoteFSManager(device.remoteFS);
		XLTPParamTableCacheProvider cache = new XLTPParamTableCacheProvider();
		// The same manager instance goes to both XML manager setters.
		cache.setXmlManager(xmlManager);
		cache.setXmlManagerService(xmlManager);
		cache.setProjectPreferencesService(device.preferences);
		cache.setCoreCommService(coreCommunication);
		cache.setTempFolderService(tempFolder);
		cache.setxzCompressionService(xzUtils);
		cache.activate();
		return cache;
	}

	private static String read(InputStream in) throws IOException {
		// try (in) closes the given stream once it is read, even when reading fails.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
