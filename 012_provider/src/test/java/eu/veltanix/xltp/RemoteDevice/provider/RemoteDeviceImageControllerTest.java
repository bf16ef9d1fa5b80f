/*
 * Tests the device image controller of a project's parameter table through the requests it accepts
 * and the answers it publishes on the event bus. open gets the controller, subscribes a handler
 * that acknowledges its GUI updates, injects it and waits for the on-line state; close undoes the
 * subscription and injection. The cases read a shown parameter, write it, store on the device,
 * copy a device value to the setup, switch auto refresh off and on, reject an invalid value and
 * skip writing a read-only parameter. Progress is judged by the image's current values and by
 * counting answers on the bus.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.waitFor;
import static eu.veltanix.xltp.RemoteDevice.provider.XltpRetargetDeviceTest.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageManager;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The image of the device's parameters in the parameter table editor: the controller the image manager gives,
 * injected as the editor injects it, on the stand-in device. The test plays the editor: it rebuilds nothing, but
 * tells the model that it is in sync at each GUI update, and makes the rows of the parameters visible.
 */
class RemoteDeviceImageControllerTest {

	/**
	 * The upper bound for each wait on the device or on the bus.
	 */
	private static final long TIMEOUT = 15000;
	private static RemoteDeviceServices services;

	private IProject project;
	private RemoteDeviceImageController controller;
	/**
	 * Kept so close can unsubscribe it; it reacts only to updates whose SELECTED_PROJECT is this
	 * test's project, since the bus is shared.
	 */
	private EventHandler editor;

	@BeforeAll
	static void wire() throws Exception {
		services = RemoteDeviceServices.get();
	}

	/** opens the parameter table editor on a project of the device and waits until the device is on line */
	private void open(String projectName) throws Exception {
		project = services.newProject(projectName);
		controller = (RemoteDeviceImageController) services.registry.get(IRemoteDeviceImageManager.class)
				.getRemoteDeviceImageController(project);
		editor = event -> {
			if (project.equals(event.getProperty("SELECTED_PROJECT"))) {
				controller.notifyGUIInSync();
			}
		};
		// Subscribing before injecting means no GUI update after injection goes unanswered.
		services.bus.subscribe("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/PARAM_TABLE_GUI_UPDATE", editor);
		ContextInjectionFactory.inject(controller, services.context);
		// Every request that follows assumes the on-line state.
		waitFor("the device on line", () -> controller.getStatus() == ERemoteDeviceImageModelState.STATE_ON_LINE, TIMEOUT);
	}

	@AfterEach
	void close() {
		// Null when the test failed before open got the controller; then nothing was subscribed or
		// injected.
		if (controller != null) {
			services.bus.unsubscribe(editor);
			ContextInjectionFactory.uninject(controller, services.context);
		}
	}

	/**
	 * A shorthand for requests that need no more arguments; the last two are passed as null.
	 */
	private void request(ERemoteImageControllerRequestsKind kind, int remoteIndex, Object value, boolean status) {
		controller.addNewRequest(kind, remoteIndex, value, status, null, null);
	}

	/** the editor shows the row of the parameter */
	private void show(int remoteIndex) {
		// First the editor becomes visible, then the visibility list maps the row to its remote
		// index, e.g. show(0) passes {0=0}, so that parameter is read from the device.
		request(ERemoteImageControllerRequestsKind.PARAM_TABLE_EDITOR_VISIBILITY, 0, null, true);
		request(ERemoteImageControllerRequestsKind.VISIBILITY_LIST_CHANGE, remoteIndex, Map.of(remoteIndex, remoteIndex), true);
	}

	/** the value of an int32_t parameter the image holds from the device, or null */
	private static Integer current(IXmlVariableDefinition variable) {
		byte[] value = variable.getCurrentValue();
		// An int32_t value is four little-endian bytes, e.g. D2 04 00 00 gives 1234; any other
		// length counts as no value.
		return value == null || value.length != 4 ? null : ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/** how many requests of this kind on the parameter the device has answered so far */
	private static int answers(ERemoteImageControllerRequestsKind kind, int remoteIndex) {
		int count = 0;
		// Counts over every answer published so far on the data topic, with no project filter, so
		// the count only grows; tests compare it before and after.
		for (Event event : services.bus.all("REMOTE_DEV_DATA_BROKER_TOPIC/PARAMDATA", null)) {
			IRemoteImageControllerRequest answer = (IRemoteImageControllerRequest) event.getProperty("CONTROLLER_ANSWER");
			if (answer.getType() == kind && answer.getRemoteIndex() == remoteIndex) {
				count++;
			}
		}
		return count;
	}

	private static int reads(int remoteIndex) {
		return answers(ERemoteImageControllerRequestsKind.REMOTE_READ_RESULT, remoteIndex);
	}

	@Test
	void theImageReadsWritesAndStoresTheParametersOfTheDevice() throws Exception {
		open("ImageReadWrite");
		IXmlVariableDefinition speedRef = variable(controller.getXmlRootNode(), "speedRef");
		// the table carries the defaults of the device
		assertEquals("1200", speedRef.getXltpNote().getDefaultValue());

		show(0);
		// Reading the shown parameter must bring the device's value 1234 into the image.
		waitFor("speedRef read from the device", () -> Integer.valueOf(1234).equals(current(speedRef)), TIMEOUT);

		// The setup value is changed first and then copied to the device; the variable passed is
		// the row each request acts on.
		controller.addNewRequest(ERemoteImageControllerRequestsKind.CHANGE_SETUP_VALUE, 0, "2000", false, null, speedRef);
		controller.addNewRequest(ERemoteImageControllerRequestsKind.COPY_VALUE_TO_REMOTE, 0, null, false, null, speedRef);
		waitFor("speedRef written to the device", () -> Integer.valueOf(2000).equals(current(speedRef)), TIMEOUT);
		assertEquals("2000", speedRef.getSetupValue());

		// The store answer carries TRUE when the device kept the values.
		request(ERemoteImageControllerRequestsKind.STORE_ON_REMOTE, 0, null, false);
		Event stored = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/STORE_RESULT", project, TIMEOUT);
		assertNotNull(stored);
		assertEquals(Boolean.TRUE, stored.getProperty("STORE_RESULT"));
	}

	@Test
	void theValueOfTheDeviceIsCopiedToTheSetup() throws Exception {
		open("ImageCopyToSetup");
		IXmlVariableDefinition gain = variable(controller.getXmlRootNode(), "gain");
		// The setup is moved away from the device's value first, so finding 0.75 afterwards shows
		// the copy came from the device.
		controller.addNewRequest(ERemoteImageControllerRequestsKind.CHANGE_SETUP_VALUE, 2, "0.25", false, null, gain);
		waitFor("the new setup value", () -> "0.25".equals(gain.getSetupValue()), TIMEOUT);

		controller.addNewRequest(ERemoteImageControllerRequestsKind.COPY_VALUE_TO_SETUP, 2, null, false, null, gain);

		waitFor("the device's gain in the setup", () -> "0.75".equals(gain.getSetupValue()), TIMEOUT);
	}

	@Test
	void autoRefreshKeepsReadingTheShownParametersUntilItIsTurnedOff() throws Exception {
		open("ImageAutoRefresh");
		IXmlVariableDefinition speedRef = variable(controller.getXmlRootNode(), "speedRef");
		show(0);
		waitFor("speedRef read from the device", () -> current(speedRef) != null, TIMEOUT);
		// More than two further reads show that the parameter is polled, not read once.
		int before = reads(0);
		waitFor("speedRef read again", () -> reads(0) > before + 2, TIMEOUT);

		// A period of -1 turns auto refresh off, which also clears the shown value.
		request(ERemoteImageControllerRequestsKind.CHANGE_AUTO_REFRESH, -1, Long.valueOf(-1), false);
		waitFor("the shown value cleared", () -> current(speedRef) == null, TIMEOUT);
		// After a short settling time, the number of reads must stay the same over another half
		// second.
		Thread.sleep(300);
		int stopped = reads(0);
		Thread.sleep(500);
		assertEquals(stopped, reads(0));
		assertEquals(-1, controller.getUpdatePeriod());

		// A period of 100 turns it back on; both the value and new reads must come back.
		request(ERemoteImageControllerRequestsKind.CHANGE_AUTO_REFRESH, -1, Long.valueOf(100), false);
		waitFor("speedRef read again", () -> Integer.valueOf(1234).equals(current(speedRef)) && reads(0) > stopped + 2, TIMEOUT);
		assertEquals(100, controller.getUpdatePeriod());
	}

	@Test
	void aValueTheValidationRejectsIsReportedAndNotTaken() throws Exception {
		open("ImageInvalidValue");
		IXmlVariableDefinition speedRef = variable(controller.getXmlRootNode(), "speedRef");
		String setup = speedRef.getSetupValue();

		// "fast" is no number, so the int32_t speedRef must refuse it.
		controller.addNewRequest(ERemoteImageControllerRequestsKind.CHANGE_SETUP_VALUE, 0, "fast", false, null, speedRef);

		Event error = services.bus.await("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE", project, TIMEOUT);
		assertNotNull(error);
		assertNotNull(error.getProperty("ERROR_MESSAGE"));
		// The refused value must leave the setup as it was.
		assertEquals(setup, speedRef.getSetupValue());
	}

	@Test
	void aReadOnlyParameterIsNotWrittenToTheDevice() throws Exception {
		open("ImageReadOnly");
		IXmlVariableDefinition status = variable(controller.getXmlRootNode(), "status");
		show(3);
		// status is a two-byte parameter, so current does not apply and the length is checked
		// directly.
		waitFor("status read from the device", () -> status.getCurrentValue() != null && status.getCurrentValue().length == 2, TIMEOUT);
		// Copying the read-only parameter must add no write answer within half a second.
		int writes = answers(ERemoteImageControllerRequestsKind.REMOTE_WRITE_RESULT, 3);

		controller.addNewRequest(ERemoteImageControllerRequestsKind.COPY_VALUE_TO_REMOTE, 3, null, false, null, status);
		Thread.sleep(500);

		assertEquals(writes, answers(ERemoteImageControllerRequestsKind.REMOTE_WRITE_RESULT, 3));
	}
}
