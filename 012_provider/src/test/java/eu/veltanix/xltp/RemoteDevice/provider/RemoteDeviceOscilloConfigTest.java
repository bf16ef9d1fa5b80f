/*
 * Runs the oscilloscope controller end to end. It makes a project, takes that project's controller
 * from the manager and injects it from a child of the fixture's editor context. A bus handler
 * plays the GUI and answers each update for that project with notifyGUIInSync. Once the controller
 * is ready, the test checks the limits, selects one channel, sets a capture time, forces an
 * acquisition and reads the first saved sample. The finally block unsubscribes the handler and
 * releases the controller, so a failed step leaves neither attached to the shared fixture.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigState;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloControllersManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.EventHandler;

/**
 * The oscilloscope configuration tab: the controller the oscilloscope controllers manager gives, injected as
 * the multi-page editor injects it, on the stand-in device's digital scope. The test plays the tab: at each GUI
 * update it takes the model and tells the controller that it is in sync.
 */
class RemoteDeviceOscilloConfigTest {

	/**
	 * Milliseconds each waitFor in the test may take before it fails.
	 */
	private static final long TIMEOUT = 20000;
	private static RemoteDeviceServices services;

	@BeforeAll
	static void wire() throws Exception {
		// The fixture is built once per JVM and shared; only the first call to get() builds it.
		services = RemoteDeviceServices.get();
	}

	/**
	 * Searches the controller's model by exact channel name and returns the first match. It
	 * returns null when no channel matches, so the caller then fails on its next dereference.
	 */
	private static IOscilloscopeSelectableChannel channel(IRemoteDeviceOscilloConfigController controller, String name) {
		for (IOscilloscopeSelectableChannel channel : controller.getXmlDataModel().getAvailableChannels()) {
			if (channel.getChannelName().equals(name)) {
				return channel;
			}
		}
		return null;
	}

	@Test
	void theScopeIsConfiguredOnTheDeviceAndItsAcquisitionIsDownloaded() throws Exception {
		IProject project = services.newProject("Oscilloscope");
		IRemoteDeviceOscilloControllersManager manager = services.registry.get(IRemoteDeviceOscilloControllersManager.class);
		IRemoteDeviceOscilloConfigController controller = manager.getRemoteDeviceOscilloController(project);
		// A child of the fixture's editor context, so injection sees the controller set here and
		// every service of the shared context above it.
		IEclipseContext editor = services.context.createChild();
		editor.set(IRemoteDeviceOscilloConfigController.class, controller);
		// Subscribed before the controller is injected, so updates posted from injection onwards
		// are already answered.
		EventHandler tab = event -> {
			// The bus topic carries updates for any project, so only events naming this project
			// are answered. The model must also exist, since the sync notice answers a model the
			// tab has taken.
			if (project.equals(event.getProperty("SELECTED_PROJECT")) && controller.getXmlDataModel() != null) {
				controller.notifyGUIInSync();
			}
		};
		services.bus.subscribe("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/OSCILLO_CONFIG_GUI_UPDATE", tab);
		ContextInjectionFactory.inject(controller, editor);
		try {
			// The controller gets ready on its own after injection, so the test polls its state
			// rather than reading it once.
			waitFor("the scope ready", () -> controller.getConnectionState() == ERemoteDeviceOscilloConfigState.STATE_READY, TIMEOUT);
			IOscilloscopeDAQConfiguration daq = controller.getXmlDataModel().getDaqConfiguration();
			// Limits read from the device's DAQ configuration: 4 channels and 2 triggers.
			assertEquals(4, daq.getMaxChannels());
			assertEquals(2, daq.getMaxTriggers());

			IOscilloscopeSelectableChannel speedRef = channel(controller, "speedRef");
			// The selection goes to the controller by the channel's remote index. The model's flag
			// is then polled, not read at once.
			controller.selectChannelForAcquisition(speedRef.getRemoteIndex());
			waitFor("speedRef acquired", speedRef::getAcquisitionSelected, TIMEOUT);
			controller.changeCaptureTime(0.001f);
			controller.requestForce();

			// Saved acquisitions land in the ProjectServices list, and the first one is examined.
			waitFor("the acquisition saved", () -> !services.projects.savedAcquisitions.isEmpty(), TIMEOUT);
			IDigitalScopeRoot acquisition = services.projects.savedAcquisitions.get(0);
			IDigScopeDataChannel samples = acquisition.getData().getChannels().get(0);
			assertFalse(samples.getSamples().isEmpty());
			// A sample value is raw bytes whose first four are read as a little-endian int, so the
			// bytes D2 04 00 00 give 1234.
			assertEquals(1234, ByteBuffer.wrap(samples.getSamples().get(0).getValue()).order(ByteOrder.LITTLE_ENDIAN).getInt());
			// After the download the controller must come back to ready with the channel selection
			// kept.
			waitFor("the scope ready again", () -> controller.getConnectionState() == ERemoteDeviceOscilloConfigState.STATE_READY, TIMEOUT);
			assertTrue(speedRef.getAcquisitionSelected());
		} finally {
			services.bus.unsubscribe(tab);
			manager.releaseRemoteDeviceOscilloController(project, controller);
		}
	}
}
