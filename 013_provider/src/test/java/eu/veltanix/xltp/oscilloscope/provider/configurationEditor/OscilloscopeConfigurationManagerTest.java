/*
 * Each test runs the configuration manager on a model unmarshalled from the sample data file,
 * wired to its XML, visitor and MD5 services through OscilloscopeServices. A test changes channel
 * flags, sampling times or trigger setup on that model, or on a second copy loaded from the same
 * resource, and then checks what the manager derives from it: attached samples, selections,
 * cross-check levels, reset and imported values, the configuration hash and channel lookups.
 * Because every test gets fresh services and a fresh model, changes made in one test never reach
 * another.
 */
package eu.veltanix.xltp.oscilloscope.provider.configurationEditor;

import static eu.veltanix.xltp.oscilloscope.provider.OscilloscopeServices.channel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EConfigCrossCheckLevel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDataSample;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.oscilloscope.provider.OscilloscopeServices;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The configuration manager's jobs, on the sample data file, with 003's services wired as DS wires them.
 */
class OscilloscopeConfigurationManagerTest {

	private OscilloscopeServices services;
	private OscilloscopeConfigurationManager manager;
	private IOscilloscopeRootConfiguration model;

	/**
	 * Runs before every test, so the flag and sampling-time changes made by one test start again
	 * from the file's values in the next.
	 */
	@BeforeEach
	void setUp() throws Exception {
		services = new OscilloscopeServices();
		manager = services.configManager;
		model = services.loadModel();
	}

	/** An acquisition from the device lands on the channels its DAQ indices point at, as numbers of their types. */
	@Test
	void importAcquiredDataPutsTheSamplesOnTheirChannels() throws Exception {
		// The samples are attached to the channels of the model passed in, so later lookups
		// through channel(model, ...) see them.
		manager.importAcquiredData(model, services.loadAcquisition());

		// Both sides are floats widened to double, so the tolerance only accepts the exact float
		// value.
		assertEquals(0.010f, model.getDaqConfiguration().getTriggerTime(), 1e-9);

		List<IOscilloscopeDataSample> speed = channel(model, "motor.speed").getAcquisitionData().getSamples();
		assertEquals(50, speed.size());
		assertEquals(0.003f, speed.get(3).getTime().floatValue(), 1e-9);
		assertEquals(300.0, speed.get(3).getValue().doubleValue(), 1e-9);

		List<IOscilloscopeDataSample> current = channel(model, "motor.current").getAcquisitionData().getSamples();
		// Current samples are read back as int, so -5 and 4 are compared as whole numbers.
		assertEquals(-5, current.get(0).getValue().intValue());
		assertEquals(4, current.get(9).getValue().intValue());

		assertEquals(29.0, channel(model, "motor.voltage").getAcquisitionData().getSamples().get(9).getValue().doubleValue(), 1e-9);
		// the trigger channel was not acquired
		assertNull(channel(model, "motor.state").getAcquisitionData());
	}

	/** The acquisition and trigger selections follow the flags of the channels. */
	@Test
	void selectionsFollowTheChannelFlags() {
		// names() turns the array into a set, so the order the manager returns channels in does
		// not matter.
		assertEquals(Set.of("motor.speed", "motor.current", "motor.voltage"), names(manager.getAcquisitionSelection(model)));
		assertEquals(Set.of("motor.state"), names(manager.getTriggerSelection(model)));

		// Clearing one channel's flag removes only that channel from the acquisition selection.
		channel(model, "motor.current").setAcquisitionSelected(false);
		assertEquals(Set.of("motor.speed", "motor.voltage"), names(manager.getAcquisitionSelection(model)));
	}

	/** The local and the remote (device) configurations are compared: trigger setup, triggers and selection. */
	@Test
	void crossCheckComparesTriggersAndSelection() throws Exception {
		// A second independent load of the same resource starts identical to the model, which
		// gives CONFIG_MATCH; changing one sampling time is then enough for MISMATCH.
		IOscilloscopeRootConfiguration remote = services.loadModel();
		assertEquals(EConfigCrossCheckLevel.CONFIG_MATCH, manager.crossCheckConfigurations(model, remote));

		channel(remote, "motor.voltage").setSamplingTime(0.002f);
		assertEquals(EConfigCrossCheckLevel.MISMATCH, manager.crossCheckConfigurations(model, remote));

		IOscilloscopeRootConfiguration empty = services.loadModel();
		manager.resetConfiguration(empty);
		// Argument order matters: the first configuration is the local one. An empty local against
		// a full remote gives OVERRIDE_LOCAL, and the reverse gives OVERRIDE_REMOTE.
		assertEquals(EConfigCrossCheckLevel.OVERRIDE_LOCAL, manager.crossCheckConfigurations(empty, model));
		assertEquals(EConfigCrossCheckLevel.OVERRIDE_REMOTE, manager.crossCheckConfigurations(model, empty));
		assertEquals(EConfigCrossCheckLevel.BOTH_EMPTY, manager.crossCheckConfigurations(empty, empty));
	}

	/** Reset clears the trigger setup and every selection. */
	@Test
	void resetConfigurationClearsSetupAndSelections() {
		manager.resetConfiguration(model);

		assertEquals(EOscilloscopeTriggerPolicy.ALWAYS, model.getDaqConfiguration().getTriggerPolicy());
		assertEquals(0.0f, model.getDaqConfiguration().getCaptureTime());
		// After a reset the selections are empty arrays of length 0, not null.
		assertEquals(0, manager.getAcquisitionSelection(model).length);
		assertEquals(0, manager.getTriggerSelection(model).length);
	}

	/** A configuration is imported into another model: setup, triggers, selection and identifiers, matched by channel name. */
	@Test
	void importConfigurationCopiesSetupSelectionAndIdentifiers() throws Exception {
		// The target is reset and renamed first, so every asserted value below must have come from
		// the import.
		IOscilloscopeRootConfiguration target = services.loadModel();
		manager.resetConfiguration(target);
		target.getModelIdentifier().setConfigurationName("other");
		// These changes are made after loading, so the import must copy the model's current state,
		// not its file contents.
		channel(model, "motor.current").setAcquisitionSelected(false);
		channel(model, "motor.speed").setSamplingTime(0.005f);

		manager.importConfiguration(model, target);

		assertEquals(EOscilloscopeTriggerPolicy.TRIGGER_AND, target.getDaqConfiguration().getTriggerPolicy());
		assertEquals(0.01f, target.getDaqConfiguration().getPreTriggerTime());
		assertEquals(Set.of("motor.speed", "motor.voltage"), names(manager.getAcquisitionSelection(target)));
		assertEquals(0.005f, channel(target, "motor.speed").getSamplingTime());
		assertEquals(Set.of("motor.state"), names(manager.getTriggerSelection(target)));
		assertEquals("bench", target.getModelIdentifier().getConfigurationName());
		assertEquals(model.getModelIdentifier().getConfigSaveTime(), target.getModelIdentifier().getConfigSaveTime());
		// After the import, the target cross-checks as matching its source.
		assertEquals(EConfigCrossCheckLevel.CONFIG_MATCH, manager.crossCheckConfigurations(target, model));
	}

	/** The configuration hash is an MD5 of the setup and selection: it changes with them, not with the display settings. */
	@Test
	void configurationHashFollowsSetupAndSelection() {
		manager.assignConfigurationHash(model);
		String hash = model.getModelIdentifier().getConfigurationHash();
		// An MD5 digest is 128 bits, so it is written here as 32 uppercase hex digits.
		assertTrue(hash.matches("[0-9A-F]{32}"), hash);

		// Trace visibility is a display setting, so the recomputed hash must equal the first one.
		channel(model, "motor.speed").setTraceVisible(false);
		manager.assignConfigurationHash(model);
		assertEquals(hash, model.getModelIdentifier().getConfigurationHash());

		// Each later hash is compared with the one just before it, so sampling time and trigger
		// policy are each shown to change the hash on their own.
		channel(model, "motor.speed").setSamplingTime(0.002f);
		manager.assignConfigurationHash(model);
		String otherSampling = model.getModelIdentifier().getConfigurationHash();
		assertNotEquals(hash, otherSampling);

		model.getDaqConfiguration().setTriggerPolicy(EOscilloscopeTriggerPolicy.TRIGGER_OR);
		manager.assignConfigurationHash(model);
		assertNotEquals(otherSampling, model.getModelIdentifier().getConfigurationHash());
	}

	/** Channels are found by remote index and by name; a negative index finds nothing. */
	@Test
	void channelsAreFoundByRemoteIndexAndName() {
		assertEquals("motor.voltage", manager.findChannelByRemoteIndex(model, 12).getChannelFullName());
		// An index that is negative or has no matching channel gives null rather than an
		// exception.
		assertNull(manager.findChannelByRemoteIndex(model, -1));
		assertNull(manager.findChannelByRemoteIndex(model, 99));
		assertEquals(13, manager.findChannelByName(model, "motor.state").getRemoteIndex());
		assertFalse(model.getAvailableChannels().isEmpty());
	}

	/**
	 * Collecting to a set drops both order and duplicates, so each expected set lists every name
	 * once.
	 */
	private static Set<String> names(IOscilloscopeSelectableChannel[] channels) {
		return Arrays.stream(channels).map(IOscilloscopeSelectableChannel::getChannelFullName).collect(Collectors.toSet());
	}
}
