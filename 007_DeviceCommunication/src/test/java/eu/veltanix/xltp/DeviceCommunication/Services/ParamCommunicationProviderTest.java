/*
 * Tests run one ParamCommunicationProvider, activated once against the shared DeviceServices, and
 * check the answers it publishes as events by waiting on the test event admin. The first test
 * connects, writes four bytes at remote index 0 and reads them back, confirming each step by an
 * answer of the matching kind. The second test writes to a different id and expects a failed-write
 * answer. Both tests share one provider and one event queue between wire and release.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.DeviceCommunication.provider.ProtocolParamDBAnswer;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;

/**
 * Parameter reads and writes through the parameter communication service: requests are queued to the native
 * wrapper and the device's answers come back as events.
 */
class ParamCommunicationProviderTest {

	private static DeviceServices device;
	private static ParamCommunicationProvider params;
	/**
	 * Parsed from the hex string in DeviceServices into the byte id that every provider call
	 * takes.
	 */
	private static final byte[] REMOTE_ID = DatatypeConverter.parseHexBinary(DeviceServices.REMOTE_ID);

	@BeforeAll
	static void wire() throws Exception {
		device = DeviceServices.get();
		params = new ParamCommunicationProvider();
		params.activate();
	}

	@AfterAll
	static void release() {
		params.deactivate();
	}

	@Test
	void aWrittenParameterIsReadBack() throws InterruptedException {
		byte[] speed = { (byte) 0xD0, 0x07, 0x00, 0x00 };

		params.connectRemoteDevice(REMOTE_ID);
		// The connection must report a true status before any write is sent.
		assertTrue(answer("PARAMDATA", "CONTROLLER_ANSWER", ERemoteImageControllerRequestsKind.REMOTE_STATUS_CHANGE).getStatus());

		params.writeParamToRemote(REMOTE_ID, 0, speed);
		ProtocolParamDBAnswer written = answer("PARAMDATA", "CONTROLLER_ANSWER", ERemoteImageControllerRequestsKind.REMOTE_WRITE_RESULT);
		assertEquals(0, written.getRemoteIndex());
		assertTrue(written.getStatus());

		params.readParamFromRemote(REMOTE_ID, 0);
		ProtocolParamDBAnswer read = answer("PARAMDATA", "CONTROLLER_ANSWER", ERemoteImageControllerRequestsKind.REMOTE_READ_RESULT);
		assertEquals(0, read.getRemoteIndex());
		// The read answer must carry exactly the four bytes written before.
		assertArrayEquals(speed, read.getByteArrayValue());
	}

	@Test
	void aWriteTheDeviceRefusesIsReportedAsFailed() throws InterruptedException {
		// An id other than REMOTE_ID, so the write cannot succeed and ends as a failure event.
		byte[] unknownDevice = DatatypeConverter.parseHexBinary("0000000000000000000000000000BAD0");

		params.writeParamToRemote(unknownDevice, 0, new byte[4]);
		ProtocolParamDBAnswer failure = answer("FAILED_REMOTE_REQUEST", "COMMUNICATION_FAILURE", ERemoteImageControllerRequestsKind.FAILED_WRITE);
		assertEquals(0, failure.getRemoteIndex());
	}

	/**
	 * Waits up to 5000 ms for an event on "REMOTE_DEV_DATA_BROKER_TOPIC/" plus the topic whose
	 * answer property has the given kind. Await removes the match, so each answer is consumed once
	 * and later waits skip it.
	 */
	private ProtocolParamDBAnswer answer(String topic, String property, ERemoteImageControllerRequestsKind kind)
			throws InterruptedException {
		Event event = device.eventAdmin.await(e -> e.getTopic().equals("REMOTE_DEV_DATA_BROKER_TOPIC/" + topic)
				&& ((ProtocolParamDBAnswer) e.getProperty(property)).getType() == kind, 5000);
		// A null event means the timeout passed, so the message names the kind that never came.
		assertNotNull(event, kind + " expected");
		return (ProtocolParamDBAnswer) event.getProperty(property);
	}
}
