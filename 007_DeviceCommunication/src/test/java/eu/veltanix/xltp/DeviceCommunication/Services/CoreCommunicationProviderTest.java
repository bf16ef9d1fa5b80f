/*
 * Drives the core communication provider on the shared device: selecting the device, reading
 * device information, storing the firmware signature, and comparing a project's ids with the
 * device's. The projects made by newProject differ in one id at a time, so each match level comes
 * from a single difference. A project with an unknown remote id shows that identity lookups give
 * null and that the stored signature is kept.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import static eu.veltanix.xltp.DeviceCommunication.Services.DeviceServices.FIRMWARE_SIGNATURE;
import static eu.veltanix.xltp.DeviceCommunication.Services.DeviceServices.PARAM_TABLE_ID;
import static eu.veltanix.xltp.DeviceCommunication.Services.DeviceServices.PROJECT_UUID;
import static eu.veltanix.xltp.DeviceCommunication.Services.DeviceServices.REMOTE_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Selection, identity and device information through the core communication service, on the stand-in device.
 */
class CoreCommunicationProviderTest {

	private static DeviceServices device;

	@BeforeAll
	static void wire() throws Exception {
		// Shared with the other test classes, as the native libraries load once per JVM.
		device = DeviceServices.get();
	}

	@Test
	void selectsTheDeviceOfferedByTheSelectionDialog() {
		// The selected id comes back as bytes and is compared as the upper-case hex that
		// printHexBinary gives.
		assertEquals(REMOTE_ID, DatatypeConverter.printHexBinary(device.coreCommunication.selectRemoteDevice()));
	}

	@Test
	void readsTheDeviceInfoAndStoresTheFirmwareSignature() {
		// getDeviceInfo is given an empty bean from Stubs.bean, and its result carries the
		// device's values.
		IXmlDeviceInfo info = device.coreCommunication.getDeviceInfo(device.project, Stubs.bean(IXmlDeviceInfo.class));

		assertEquals(FIRMWARE_SIGNATURE, info.getFirmwareSignature());
		assertEquals(PROJECT_UUID, info.getApplicationUUID());
		assertEquals(PARAM_TABLE_ID, info.getParamTableSignature());
		assertEquals("StandInDrive", info.getApplicationInfoName());
		assertEquals("Bench drive", info.getFriendlyName());
		assertEquals("XLTP-D1", info.getDeviceName());
		assertEquals("4711", info.getDeviceSerial());
		assertEquals("V1.2.3", info.getRecoveryVersion());
		assertEquals("1, 4", info.getProtocolsList());

		// The project starts with invalidSignature, so the next assertion shows that this call
		// wrote the device's signature to the preferences.
		assertEquals(FIRMWARE_SIGNATURE, device.coreCommunication.retrieveAndUpdateFirmwareSignature(device.project));
		assertEquals(FIRMWARE_SIGNATURE, device.preferences.getFirmwareSignature(device.project));
	}

	@Test
	void matchLevelComparesTheDeviceProjectAndTableWithTheLocalOnes() {
		assertEquals(EMergeMatchLevel.PROJECT_FULL_MATCH, device.coreCommunication.checkXltpProjectMatch(device.project));

		IProject otherTable = device.newProject("OtherTable", REMOTE_ID, PROJECT_UUID, "00000000000000000000000000000001");
		assertEquals(EMergeMatchLevel.PARAM_TABLE_ID_MISMATCH, device.coreCommunication.checkXltpProjectMatch(otherTable));

		IProject otherProject = device.newProject("OtherProject", REMOTE_ID, "00000000000000000000000000000002", PARAM_TABLE_ID);
		assertEquals(EMergeMatchLevel.PROJECT_UUID_MISMATCH, device.coreCommunication.checkXltpProjectMatch(otherProject));

		// With invalidSignature as the remote id, the check gives INVALID_REMOTE_ID although the
		// project UUID and the table id both match.
		IProject noDevice = device.newProject("NoDevice", IXltpProjectPreferences.invalidSignature, PROJECT_UUID, PARAM_TABLE_ID);
		assertEquals(EMergeMatchLevel.INVALID_REMOTE_ID, device.coreCommunication.checkXltpProjectMatch(noDevice));
	}

	@Test
	void anUnknownDeviceIdGivesNoIdentityAndKeepsTheStoredFirmwareSignature() {
		IProject elsewhere = device.newProject("Elsewhere", "0000000000000000000000000000BAD0", PROJECT_UUID, PARAM_TABLE_ID);
		// A signature is stored first, so the later call can show that it is returned unchanged
		// when the device id is unknown.
		device.preferences.setFirmwareSignature(elsewhere, "0123456789ABCDEF0123456789ABCDEF");

		assertNull(device.coreCommunication.getRemoteProjectUUID(elsewhere));
		assertNull(device.coreCommunication.getRemoteParamTableIdentifier(elsewhere));
		assertEquals("0123456789ABCDEF0123456789ABCDEF",
				device.coreCommunication.retrieveAndUpdateFirmwareSignature(elsewhere));
	}
}
