/*
 * Tests the info and status controller the manager gives per project. Every user gets it with its
 * own key object and releases it with the same key. One case waits for an info update carrying the
 * device's data and checks each field against the device and the project's preferences. The other
 * shares the controller between two users, activates one event and then sends a system event, and
 * waits for status updates that carry each.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.PARAM_TABLE_ID;
import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.PROJECT_UUID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;

/**
 * The device info and status view model: the controller the info/status manager gives to the device status
 * views and to the device status FSM of the project, on the stand-in device.
 */
class RemoteDeviceInfoStatusTest {

	private static final long TIMEOUT = 15000;
	private static RemoteDeviceServices services;
	/**
	 * Looked up once, because every test goes through the same manager.
	 */
	private static IRemoteDeviceInfoStatusManager manager;

	@BeforeAll
	static void wire() throws Exception {
		services = RemoteDeviceServices.get();
		manager = services.registry.get(IRemoteDeviceInfoStatusManager.class);
	}

	@SuppressWarnings("unchecked")
	private static List<IXmlAnnotationsEvent> alarms(Event statusUpdate) {
		// The status update carries its alarm list under ALARMS_CONTENT.
		return (List<IXmlAnnotationsEvent>) statusUpdate.getProperty("ALARMS_CONTENT");
	}

	@Test
	void theInfoOfTheDeviceIsReadForTheViews() throws Exception {
		IProject project = services.newProject("InfoOfDevice");
		// Any object serves as the key of one user of the controller; each get is paired with a
		// release for the same key.
		Object view = new Object();
		manager.getControllerForProject(project, view);
		try {
			// Earlier info updates can come before the device's info is read, so the wait takes
			// only one with a friendly name.
			Event update = services.bus.await("INFO_STATUS_BROKER_TOPIC/ANS/INFO_UPDATE", project,
					event -> ((IXmlDeviceInfo) event.getProperty("DEVICE_INFO")).getFriendlyName() != null, TIMEOUT);

			assertNotNull(update);
			IXmlDeviceInfo info = (IXmlDeviceInfo) update.getProperty("DEVICE_INFO");
			assertEquals("Bench axis", info.getFriendlyName());
			assertEquals("XLTP-A12", info.getDeviceName());
			assertEquals("1201", info.getDeviceSerial());
			assertEquals("V2.4.6", info.getRecoveryVersion());
			// The UUID and the table id come from the project's preferences and must match the
			// test constants.
			assertEquals(PROJECT_UUID, info.getApplicationUUID());
			assertEquals(PARAM_TABLE_ID, info.getParamTableSignature());
			assertEquals("BenchAxis", info.getApplicationInfoName());
		} finally {
			manager.releaseControllerForProject(project, view);
		}
	}

	@Test
	void theActiveEventsAndTheSystemErrorOfTheDeviceAreShown() throws Exception {
		IProject project = services.newProject("StatusOfDevice");
		Object view = new Object();
		Object fsm = new Object();
		IRemoteDeviceInfoStatusController controller = manager.getControllerForProject(project, view);
		// A second user of the same project must get the very same controller.
		assertSame(controller, manager.getControllerForProject(project, fsm));
		try {
			controller.changeModelVisibility(true);
			// The info update shows that the controller is running before any event change is
			// sent.
			services.bus.await("INFO_STATUS_BROKER_TOPIC/ANS/INFO_UPDATE", project, TIMEOUT);

			// Marks the event of index 0 active, in a mutable set; the wait takes only a status
			// update with a non-empty alarm list.
			controller.changeActiveEvents(new HashSet<>(Set.of(0)));
			Event status = services.bus.await("INFO_STATUS_BROKER_TOPIC/ANS/STATUS_UPDATE", project,
					event -> !alarms(event).isEmpty(), TIMEOUT);
			assertNotNull(status);
			assertEquals("EVT_OVERCURRENT", alarms(status).get(0).getEventName());
			assertTrue(controller.getEventByIndex(0).getActive());

			// The system event template has index -1, which is how the status update and
			// getEventByIndex find it.
			IXmlAnnotationsEvent systemError = services.projects.deviceStatusFiles.createSystemEvent();
			systemError.setActive(true);
			systemError.setEventDescription("Firmware fault");
			controller.notifySystemEventChange(systemError);
			status = services.bus.await("INFO_STATUS_BROKER_TOPIC/ANS/STATUS_UPDATE", project,
					event -> alarms(event).stream().anyMatch(alarm -> alarm.getEventIndex() == -1), TIMEOUT);
			assertNotNull(status);
			assertEquals("Firmware fault", controller.getEventByIndex(-1).getEventDescription());
		} finally {
			// The users are released in the reverse order of getting the controller.
			manager.releaseControllerForProject(project, fsm);
			manager.releaseControllerForProject(project, view);
		}
	}
}
