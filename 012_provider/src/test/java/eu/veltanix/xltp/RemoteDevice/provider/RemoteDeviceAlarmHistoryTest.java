/*
 * Tests the alarm history controller the manager gives for a project. Making the controller
 * visible starts the loading; the test waits for the history update answer on the event bus and
 * then reads the entries. One case uses a project connected to the device and expects its single
 * overcurrent event and a saved alarmHistory.xml. The other uses a project without a device and
 * expects the history read back from a file written beforehand.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.PARAM_TABLE_ID;
import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.PROJECT_UUID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmControllersManager;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmHistoryController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The alarm history tab: the controller the alarm controllers manager gives, injected as the tab injects it,
 * on the stand-in device.
 */
class RemoteDeviceAlarmHistoryTest {

	/**
	 * The upper bound given to each bus wait; a wait that runs out gives null, which assertNotNull
	 * catches.
	 */
	private static final long TIMEOUT = 20000;
	private static RemoteDeviceServices services;

	@BeforeAll
	static void wire() throws Exception {
		services = RemoteDeviceServices.get();
	}

	private static List<IAlarmHistoryEntryXMLNode> showHistory(IProject project) {
		IRemoteDeviceAlarmHistoryController controller = services.registry.get(IRemoteDeviceAlarmControllersManager.class)
				.getRemoteDeviceAlarmController(project);
		// Injection and the uninjection in finally bracket the whole exchange, so a failed wait
		// leaves no controller wired to the shared context.
		ContextInjectionFactory.inject(controller, services.context);
		try {
			// Visibility is what starts the loading; the answer is awaited for this project only,
			// since the bus is shared by all tests.
			controller.changeModelVisibility(true);
			assertNotNull(services.bus.await("ALARM_HISTORY_BROKER_TOPIC/ANS/ALARM_HISTORY_UPDATE", project, TIMEOUT));
			return controller.getAlarmHistoryEvents();
		} finally {
			ContextInjectionFactory.uninject(controller, services.context);
		}
	}

	@Test
	void theHistoryOfTheDeviceIsShownAndKeptInTheProject() throws Exception {
		IProject project = services.newProject("AlarmHistoryOfDevice");

		List<IAlarmHistoryEntryXMLNode> events = showHistory(project);

		assertEquals(1, events.size());
		assertEquals("EVT_OVERCURRENT", events.get(0).getName());
		assertEquals("Motor overcurrent", events.get(0).getDescription());
		// Showing the history also saves it into the project file.
		assertTrue(project.getFile(".portable/alarmHistory.xml").exists());
	}

	@Test
	void withoutDeviceTheHistoryKeptInTheProjectIsShown() throws Exception {
		// NO_DEVICE gives a project whose device never answers, with the usual UUID and table id.
		IProject project = services.newProject("AlarmHistoryNoDevice", RemoteDeviceServices.NO_DEVICE, PROJECT_UUID,
				PARAM_TABLE_ID, true);
		String kept = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Events><Event><Name>EVT_UNDERVOLTAGE</Name>"
				+ "<Severity>SEV_WARNING</Severity><TimeStamp unit=\"sec\">12</TimeStamp>"
				+ "<Description>DC bus undervoltage</Description></Event></Events>";
		// The file has to exist before the history is shown, since without a device it is the only
		// source.
		project.getFile(".portable/alarmHistory.xml").create(new ByteArrayInputStream(kept.getBytes(StandardCharsets.UTF_8)), true, null);

		List<IAlarmHistoryEntryXMLNode> events = showHistory(project);

		assertEquals(1, events.size());
		assertEquals("EVT_UNDERVOLTAGE", events.get(0).getName());
	}
}
