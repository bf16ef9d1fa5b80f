/*
 * Loads each XML kind other than the parameter table from sample resources and checks the typed
 * values read back: object dictionary, alarm history, digital scope, system resources,
 * oscilloscope configuration and parameter table defaults. Most tests then write the model out and
 * read it again, so a field lost on output fails a second assertion. The last two tests start from
 * the sample parameter table: one builds an oscilloscope configuration from a project whose files
 * read as that table, the other imports defaults into a freshly loaded table. The providers are
 * reached through fields of one XmlServices, built once by wire and shared by every test.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistorySnapshotXMLNode;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTrigger;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loading of the other XML kinds from small sample files
 */
class OtherXmlKindsTest {

	/**
	 * Built once per class in wire; the tests call the providers through its fields and open
	 * samples with its static resource method.
	 */
	static XmlServices services;

	@BeforeAll
	static void wire() throws Exception {
		services = new XmlServices();
	}

	@Test
	void loadsObjectDictionary() {
		// The index and hex value come back as raw byte arrays, so they are compared element by
		// element with assertArrayEquals, since arrays have no value equality.
		IObjectDictionaryRootXMLNode root = services.objectDictionary.unmarshallObjectDictionaryFromStream(XmlServices.resource("objectDictionary.xml"));
		assertEquals(1, root.getVersion());
		IObjectDictionaryObjectXMLNode first = root.getObjects().get(0);
		assertArrayEquals(new byte[] { 0x20, 0x00 }, first.getIndex());
		assertArrayEquals(new byte[] { (byte) 0xDC, 0x05, 0x00, 0x00 }, first.getHexValue());
		assertTrue(first.getIsMappable());
		// The second object reads false, so both outcomes of the mappable flag are covered.
		assertFalse(root.getObjects().get(1).getIsMappable());

		// Marshalling to a stream and unmarshalling that stream again checks that a byte-array
		// index survives output, here on the second object.
		IObjectDictionaryRootXMLNode again = services.objectDictionary.unmarshallObjectDictionaryFromStream(services.objectDictionary.marshallObjectDictionaryToStream(root));
		assertArrayEquals(new byte[] { 0x10, 0x18 }, again.getObjects().get(1).getIndex());
	}

	@Test
	void loadsAlarmHistory() {
		IAlarmHistoryRootXMLNode root = services.alarmHistory.unmarshallAlarmHistoryFromStream(XmlServices.resource("alarmHistory.xml"));
		IAlarmHistoryEntryXMLNode event = root.getEvents().get(0);
		assertEquals("EVT_OVERCURRENT", event.getName());
		assertEquals("SEV_FAULT", event.getSeverity());
		// Value and unit are read as separate fields: 3723004 with unit msec.
		assertEquals(3723004L, event.getTimeStamp().getValue());
		assertEquals("msec", event.getTimeStamp().getUnit());
		IAlarmHistorySnapshotXMLNode snapshot = event.getSnapshots().get(0);
		assertEquals("speedRef", snapshot.getName());
		assertEquals("1500", snapshot.getFormattedValue().getValue());
		assertEquals("%d", snapshot.getFormattedValue().getFormat());
		assertEquals("rpm", snapshot.getUm());
		assertEquals("DC050000", snapshot.getRawValue());
		assertTrue(root.getEvents().get(1).getSnapshots().isEmpty(), "an event with no snapshot has an empty list");

		// After the round trip the snapshot type, not asserted on the first read, and the second
		// event's unit sec must still be present.
		IAlarmHistoryRootXMLNode again = services.alarmHistory.unmarshallAlarmHistoryFromStream(services.alarmHistory.marshallAlarmHistoryToStream(root));
		assertEquals("int32_t", again.getEvents().get(0).getSnapshots().get(0).getType());
		assertEquals("sec", again.getEvents().get(1).getTimeStamp().getUnit());
	}

	@Test
	void loadsDigitalScope() throws Exception {
		IDigitalScopeRoot root = services.digScope.unmarshallRootFromStream(XmlServices.resource("digitalScope.xml"));
		assertEquals(1, root.getApilevel());
		assertEquals(1, root.getConfiguration().getArm().getFiller());
		IDigScopeConfigTrigger trigger = root.getConfiguration().getTriggers().get(0);
		assertEquals("hex", trigger.getThreshold().getFormat());
		assertEquals("DC050000", trigger.getThreshold().getValue());
		// Floats are compared exactly: the text of the sample and the literal 0.002f parse to the
		// same float, so no delta is needed.
		assertEquals(0.002f, root.getConfiguration().getChannels().get(1).getSampleTime().getTime());
		assertEquals(0.1f, root.getData().getTrigger().getTime());
		assertArrayEquals(new byte[] { (byte) 0xE0, 0x05, 0x00, 0x00 }, root.getData().getChannels().get(0).getSamples().get(1).getValue());

		// the same model saved with Java serialisation passes the stream filter
		ByteArrayOutputStream serialised = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(serialised)) {
			// writeObject needs every object reachable from the root to be Serializable.
			out.writeObject(root);
		}
		// deserializeStream reads the bytes back; the checks below cover a channel sample time and
		// a trigger threshold from the configuration and the trigger time from the data part.
		IDigitalScopeRoot copy = services.digScope.deserializeStream(new ByteArrayInputStream(serialised.toByteArray()));
		assertEquals(0.001f, copy.getConfiguration().getChannels().get(0).getSampleTime().getTime());
		assertEquals("DC050000", copy.getConfiguration().getTriggers().get(0).getThreshold().getValue());
		assertEquals(0.1f, copy.getData().getTrigger().getTime());
	}

	@Test
	void loadsSystemResources() {
		ISystemResourceRoot root = services.systemResource.unmarshalSystemResourceRoot(XmlServices.resource("sysres.xml"));
		assertEquals("1.2.0", root.getModule().getVersion());
		assertEquals("rev-B", root.getModule().getSubTarget());
		assertEquals("0F8E3C2A-6B1D-4E5F-9A7B-1C2D3E4F5A6B", root.getModule().getUuid());
		// The bitmask is kept as text; substring(1) drops its one prefix character and the rest is
		// parsed as hexadecimal, which for the second power state must give 2.
		assertEquals(2, Integer.parseInt(root.getPowerStates().get(1).getBitmask().substring(1), 16));
		assertEquals("#0080FF", root.getPowerStates().get(1).getBgColor());
		assertEquals("SEV_FAULT", root.getEvents().getSeverityCodes().get(1).getName());
		// The code is an int attribute, unlike the text attributes around it.
		assertEquals(1, root.getEvents().getSeverityCodes().get(1).getCode());
		assertEquals("images/fault.png", root.getEvents().getSeverityCodes().get(1).getIcon());
	}

	/**
	 * @return a project whose files all read as the sample parameter table
	 */
	static IProject projectWithSampleParamTable() {
		// The file answers exists with true and every other call with XmlServices.resource of the
		// sample table, evaluated anew on each call.
		IFile paramTable = (IFile) Proxy.newProxyInstance(OtherXmlKindsTest.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> method.getName().equals("exists") ? Boolean.TRUE : XmlServices.resource("sampleParamTable.xml"));
		// Every method of the project returns that one file, whatever path is asked for; a call
		// whose return type is not IFile fails with a ClassCastException from the proxy.
		return (IProject) Proxy.newProxyInstance(OtherXmlKindsTest.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> paramTable);
	}

	@Test
	void loadsOscilloscopeConfiguration() {
		// ZonedDateTime.equals compares date-time, offset and zone, so these values only match if
		// ZonedDateTimeAdapter keeps all nine fraction digits and the zone id through
		// ISO_ZONED_DATE_TIME.
		ZonedDateTime saved = ZonedDateTime.of(2024, 6, 1, 12, 0, 0, 123456789, ZoneId.of("Europe/Rome"));
		ZonedDateTime acquired = ZonedDateTime.of(2024, 6, 1, 12, 5, 0, 987654321, ZoneId.of("Europe/Rome"));

		// The same sample is read three ways: configuration with acquired data, configuration
		// only, and model identifier only.
		IOscilloscopeRootConfiguration withData = services.oscilloscope.unmarshallConfigAndDataFromFile(XmlServices.resource("oscilloscopeConfig.xml"));
		assertEquals("SampleDrive", withData.getModelIdentifier().getConfigurationName());
		assertEquals(saved, withData.getModelIdentifier().getConfigSaveTime());
		// Acquired data holds time stamps, checked by membership.
		assertTrue(withData.getAcquiredData().contains(acquired));
		assertEquals("C1", withData.getDefinedCursors().iterator().next().getLabel());
		IOscilloscopeSelectableChannel speedRef = withData.getAvailableChannels().get(0);
		assertTrue(speedRef.getAcquisitionSelected());
		assertEquals(0.001f, speedRef.getSamplingTime());
		assertEquals("loop.kp", withData.getAvailableChannels().get(1).getChildrenChannels().get(1).getChannelFullName());

		IOscilloscopeRootConfiguration configOnly = services.oscilloscope.unmarshallConfigFromFile(XmlServices.resource("oscilloscopeConfig.xml"));
		assertEquals(0.001f, configOnly.getAvailableChannels().get(0).getSamplingTime());
		assertEquals(saved, services.oscilloscope.unmarshallModelIdentifierFromFile(XmlServices.resource("oscilloscopeConfig.xml")).getConfigSaveTime());

		// cloneDataModel must give distinct channel objects; the copy is then marshalled with its
		// data and reloaded, and its acquired data must equal the original's.
		IOscilloscopeRootConfiguration copy = services.oscilloscope.cloneDataModel(withData);
		assertNotSame(withData.getAvailableChannels().get(0), copy.getAvailableChannels().get(0));
		IOscilloscopeRootConfiguration reloaded = services.oscilloscope.unmarshallConfigAndDataFromFile(services.oscilloscope.marshallDAQConfigAndDataToStream(copy));
		assertEquals(withData.getAcquiredData(), reloaded.getAcquiredData());
	}

	@Test
	void createsOscilloscopeConfigurationFromProjectParamTable() {
		// Creation reads the parameter table through the project helper above, so the identifier
		// and channels come from the sample table.
		IOscilloscopeRootConfiguration created = services.oscilloscope.createNewConfiguration(projectWithSampleParamTable());
		assertEquals("F8DDD44C5CF8183D612BD3220002C5C0", created.getModelIdentifier().getParamTableIdentifier());
		assertEquals(9, created.getAvailableChannels().size());
		// The channel at list position 8 is the struct whose first child has remote index 8, the
		// same variable set from a condensed struct value in the validation tests.
		IOscilloscopeSelectableChannel loop = created.getAvailableChannels().get(8);
		assertEquals(8, loop.getChildrenChannels().get(0).getRemoteIndex());
		assertEquals("ms", loop.getChildrenChannels().get(0).getUnitOfMeasurement());
	}

	@Test
	void loadsAndAppliesParamTableDefaults() throws Exception {
		// The defaults map is keyed by full names, including a struct member path and an array
		// element.
		IXmlDefaultsRootNode defaults = services.defaults.unmarshallDefaultsFromFile(XmlServices.resource("paramTableDefaults.xml"));
		assertEquals("0F8E3C2A-6B1D-4E5F-9A7B-1C2D3E4F5A6B", defaults.getUUID());
		assertEquals(Map.of("speedRef", "1200", "loop.timeout", "250", "offsets[1]", "-7"), defaults.getParameters());

		IXmlRootNode root = services.loadSampleParamTable();
		IXmlVariableDefinition offset = services.valueUpdate.findTargetNodeInTree(root, 7);
		// Remote index 7 is the variable that the key offsets[1] reaches; its setup value 3 now
		// differs from its cleared default.
		offset.setSetupValue("3");
		offset.getXltpNote().setDefaultValue(null); // no default of its own yet
		// The import matches variables by full name: speedRef's setup value equals its old default
		// and so follows the new 1200, while index 7 keeps 3 and only takes the default -7.
		services.validation.applyImportedDefaultValues(root, defaults);
		IXmlVariableDefinition speedRef = services.valueUpdate.findTargetNodeInTree(root, 0);
		assertEquals("1200", speedRef.getXltpNote().getDefaultValue());
		assertEquals("1200", speedRef.getSetupValue(), "a setup value at the old default follows the new one");
		assertEquals("-7", offset.getXltpNote().getDefaultValue());
		assertEquals("3", offset.getSetupValue(), "a changed setup value is kept");
		// Remote index 8 is reached by the key loop.timeout and takes 250 as its setup value.
		assertEquals("250", services.valueUpdate.findTargetNodeInTree(root, 8).getSetupValue());
	}
}
