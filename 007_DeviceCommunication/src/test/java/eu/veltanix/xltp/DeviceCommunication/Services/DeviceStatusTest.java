package eu.veltanix.xltp.DeviceCommunication.Services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolStatusWrapper;

import java.util.Arrays;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;

/**
 * The device status state machine reaching IDLE on the device's status notifications.
 * <p>
 * DeviceStatusFSM itself cannot run on plain JUnit: every state change makes workspace jobs for the project
 * markers, and a WorkspaceJob cannot be made without a running Eclipse workspace. So this drives the status
 * wrapper as DeviceStatusService makes it, in the order the FSM's tasks call it, and feeds the events its
 * callbacks send (and the topics the FSM's tasks add) to the FSM's state table.
 */
class DeviceStatusTest {

	private static final byte[] REMOTE_ID = DatatypeConverter.parseHexBinary(DeviceServices.REMOTE_ID);

	private DeviceServices device;

	@Test
	void theStatusNotificationsOfTheDeviceComeToTheStateMachineInIdle() throws Exception {
		device = DeviceServices.get();
		ProtocolStatusWrapper connector = new ProtocolStatusWrapper();
		// The state is kept here and moved only by next, because no FSM is running.
		EDeviceStatusFSMState state = EDeviceStatusFSMState.INIT;

		// Events from the tasks carry the project under SELECTED_PROJECT, as the FSM's tasks add
		// it.
		state = next(state, task("STARTED"));
		state = next(state, task("REGISTER"));
		assertEquals(EDeviceStatusFSMState.REGISTERED, state);
		// The wrapper is called once REGISTERED is reached, as the tasks call it. The device then
		// answers CONNECTED through the event admin.
		assertTrue(connector.registerDevice(REMOTE_ID));
		state = next(state, fromDevice("CONNECTED"));
		state = next(state, task("PROJECT_FULL_MATCH"));
		assertEquals(EDeviceStatusFSMState.REQUEST_SIGNATURE, state);
		assertTrue(connector.requestSignature(REMOTE_ID));
		state = next(state, fromDevice("SIGNATURE"));
		assertEquals(EDeviceStatusFSMState.VERIFY_SIGNATURE, state);
		assertTrue(connector.requestNotifications(REMOTE_ID));
		state = next(state, task("WAITING_NOTIFICATIONS"));
		assertEquals(EDeviceStatusFSMState.IDLE, state);

		// Each notification below is checked from IDLE itself. state is not reassigned, so they do
		// not chain.
		Event events = fromDevice("EVENTS");
		// The lists the test device sends: index 0 for events, 1 for power states.
		assertArrayEquals(new int[] { 0 }, (int[]) events.getProperty("EVENTS_LIST"));
		assertEquals(EDeviceStatusFSMState.MANAGE_EVENTS, next(state, events));
		Event powerStates = fromDevice("POWERSTATES");
		assertArrayEquals(new int[] { 1 }, (int[]) powerStates.getProperty("POWER_STATES"));
		assertEquals(EDeviceStatusFSMState.MANAGE_POWER_STATES, next(state, powerStates));
		Event systemStatus = fromDevice("SYSTEM_STATUS_CHANGE");
		assertEquals("", systemStatus.getProperty("SYSTEM_STATE_MESSAGE"));
		assertEquals(EDeviceStatusFSMState.SYSTEM_STATUS_CHANGE, next(state, systemStatus));
		// GO_TO_IDLE is the only step here that starts from a state other than IDLE.
		assertEquals(EDeviceStatusFSMState.IDLE, next(EDeviceStatusFSMState.SYSTEM_STATUS_CHANGE, task("GO_TO_IDLE")));

		assertTrue(connector.unregisterDevice(REMOTE_ID));
	}

	private EDeviceStatusFSMState next(EDeviceStatusFSMState state, Event event) {
		return state.nextState(state, event, device.project);
	}

	private Event task(String topic) {
		return new Event("REMOTE_DEV_STATUS_BROKER_TOPIC/" + topic, Map.of("SELECTED_PROJECT", device.project));
	}

	private Event fromDevice(String topic) throws InterruptedException {
		// Matches both topic and device id, and gives null when nothing arrives within the wait.
		Event event = device.eventAdmin.await(e -> e.getTopic().equals("REMOTE_DEV_STATUS_BROKER_TOPIC/" + topic)
				&& Arrays.equals(REMOTE_ID, (byte[]) e.getProperty("REMOTE_ID")), 5000);
		assertNotNull(event, topic + " expected from the device");
		return event;
	}
}
