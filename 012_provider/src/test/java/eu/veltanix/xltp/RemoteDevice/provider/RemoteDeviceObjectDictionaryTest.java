/*
 * Tests the object dictionary controller of a project. open injects it from a child context that
 * also holds it; close releases it through the manager. One case lists the device's dictionary,
 * downloads it into the project, and reads its mappable elements and objects. The other copies a
 * dictionary into the project, uploads it, and finds it on the device and in the list. Each step
 * waits for its answer on the event bus.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceObjectDictionaryController;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceObjectDictionaryControllersManager;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceOdsysDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;

/**
 * The objects dictionary tab: the controller the object dictionary controllers manager gives, injected as the
 * tab injects it, on the stand-in device that keeps axis.odsys. The controller does one request after the other,
 * so an answer to a request made after another one tells that the other one is done.
 */
class RemoteDeviceObjectDictionaryTest {

	private static final long TIMEOUT = 20000;
	private static RemoteDeviceServices services;
	private static IRemoteDeviceObjectDictionaryControllersManager manager;

	private IProject project;
	private IRemoteDeviceObjectDictionaryController controller;

	@BeforeAll
	static void wire() throws Exception {
		services = RemoteDeviceServices.get();
		manager = services.registry.get(IRemoteDeviceObjectDictionaryControllersManager.class);
	}

	private void open(String projectName) throws Exception {
		project = services.newProject(projectName);
		controller = manager.getRemoteObjectDictionaryController(project);
		// The child context per test binds the controller under its interface, and the controller
		// is injected from it.
		IEclipseContext tab = services.context.createChild();
		tab.set(IRemoteDeviceObjectDictionaryController.class, controller);
		ContextInjectionFactory.inject(controller, tab);
	}

	@AfterEach
	void close() {
		// Releases the controller of the test's project, whether or not the test passed.
		manager.releaseRemoteObjectDictionaryController(project, controller);
	}

	/** asks the list of the dictionaries and waits for it (one after the number already answered) */
	private String[] files() {
		// Counts the lists already answered first; the wait then takes only an event at or past
		// that position, e.g. after one earlier answer only the second or a later one matches.
		int answered = services.bus.all("REMOTE_DEV_DATA_BROKER_TOPIC/FILES_LIST", project).size();
		controller.getAvailableOdsysFiles();
		Event files = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/FILES_LIST", project,
				event -> services.bus.all("REMOTE_DEV_DATA_BROKER_TOPIC/FILES_LIST", project).indexOf(event) >= answered, TIMEOUT);
		assertNotNull(files);
		String[] names = (String[]) files.getProperty("Files List");
		// Sorted, so the list compares the same whatever order the device gives.
		Arrays.sort(names);
		return names;
	}

	@Test
	void theDictionaryOfTheDeviceIsListedDownloadedAndMapped() throws Exception {
		open("ObjectDictionaryOfDevice");
		assertArrayEquals(new String[] { "axis.odsys" }, files());

		controller.changeInputFile("axis.odsys");
		// This listing is used only to wait: its answer shows the input change is done.
		files();
		// Before downloading, the dictionary is not yet in the project.
		assertFalse(controller.targetFileExists("axis.odsys"));
		controller.getRemoteOdsysFile();
		Event downloaded = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/GET_ODSYS_FROM_DRIVE_RESULT", project, TIMEOUT);
		assertEquals(Boolean.TRUE, downloaded.getProperty("Operation Result"));
		// The download also sets the project's input to the downloaded file.
		assertNotNull(services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/CHANGED_ODSYS_INPUT", project, TIMEOUT));
		assertTrue(controller.targetFileExists("axis.odsys"));

		controller.getOdsysMappedObjects();
		Event mappable = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/ODSYS_ELEMENTS", project, TIMEOUT);
		@SuppressWarnings("unchecked")
		List<IRemoteDeviceMappableElement> elements = (List<IRemoteDeviceMappableElement>) mappable.getProperty("Mappable Elements");
		// The dictionary maps one element: index 0x2000, sub-index 1.
		assertEquals(1, elements.size());
		assertEquals(Short.valueOf((short) 0x2000), elements.get(0).getIndex());
		assertEquals(Byte.valueOf((byte) 1), elements.get(0).getSubIndex());

		controller.updateOdsysDatabaseObjects();
		Event database = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/ODSYS_DATABASE", project, TIMEOUT);
		IRemoteDeviceOdsysDatabase objects = (IRemoteDeviceOdsysDatabase) database.getProperty("Database");
		assertEquals(1, objects.getStandardObjects().size());
	}

	@Test
	void aDictionaryOfTheProjectIsUploadedToTheDevice() throws Exception {
		open("ObjectDictionaryUpload");
		// The device's dictionary is copied into the project's .odsysData folder under another
		// name, so the upload can be told apart from the original.
		File local = new File(TestProject.folder(project), ".odsysData/local.odsys");
		Files.copy(new File(services.deviceFolder, "root/axis.odsys").toPath(), local.toPath());

		controller.changeInputFile("local.odsys");
		assertNotNull(services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/CHANGED_ODSYS_INPUT", project, TIMEOUT));
		controller.uploadToDrive();

		Event uploaded = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/UPLOAD_TO_DRIVE_RESULT", project, TIMEOUT);
		assertEquals(Boolean.TRUE, uploaded.getProperty("Operation Result"));
		// The upload lands in the device's root folder, next to axis.odsys.
		assertTrue(new File(services.deviceFolder, "root/local.odsys").isFile());
		// The list now holds both dictionaries, sorted by name.
		assertArrayEquals(new String[] { "axis.odsys", "local.odsys" }, files());
	}
}
