/*
 * Checks how IXltpRetargetDevice merges a project's parameter table, using components that the
 * shared services fixture wires once for the whole class. Each test makes a project of its own, in
 * some tests saves a speedRef setup value through the project's parameter values file, then calls
 * retargetDevice and reads the match level, table id and speedRef from the result. The variable
 * helper finds a variable by name in a root node.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.PARAM_TABLE_ID;
import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.PROJECT_UUID;
import static eu.veltanix.xltp.RemoteDevice.provider.RemoteDeviceServices.REMOTE_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Retargeting a project to a device: the parameter table the project will show is merged from the table that
 * matches the device and the values saved in the project.
 */
class XltpRetargetDeviceTest {

	/**
	 * Shared by all tests and set once in wire before any of them runs.
	 */
	private static RemoteDeviceServices services;
	private static IXltpRetargetDevice retarget;

	@BeforeAll
	static void wire() throws Exception {
		services = RemoteDeviceServices.get();
		// The implementation under test is whatever the fixture's registry holds under
		// IXltpRetargetDevice.
		retarget = services.registry.get(IXltpRetargetDevice.class);
	}

	static IXmlVariableDefinition variable(IXmlRootNode root, String name) {
		for (IXmlVariableDefinition variable : root.getDefinedVariables()) {
			if (variable.getVarName().equals(name)) {
				return variable;
			}
		}
		// Gives null when no variable has that name, so an assertion that reads speedRef then
		// fails with a NullPointerException rather than a failed comparison.
		return null;
	}

	/** saves in the project the values of its table, with a setup value of speedRef */
	private void saveSpeedRef(IProject project, String setupValue) throws Exception {
		IXltpXMLManager xmlManager = services.registry.get(IXltpXMLManager.class);
		// Starts from the bundled appParam.xml table and changes only speedRef before saving.
		IXmlRootNode values = xmlManager.unmarshallParamTableStream(RemoteDeviceServices.resource("device/appParam.xml"));
		variable(values, "speedRef").setSetupValue(setupValue);
		services.projects.paramValuesFile.saveParamDataToFile(project, values);
	}

	@Test
	void aProjectOnItsDeviceGetsItsTableWithTheValuesItSaved() throws Exception {
		IProject project = services.newProject("RetargetMatch");
		saveSpeedRef(project, "2222");

		// A null source passes no values to merge, so speedRef can only come from what
		// saveSpeedRef wrote: 2222.
		IXltpMergeResult result = retarget.retargetDevice(project, null);

		assertEquals(EMergeMatchLevel.PROJECT_FULL_MATCH, result.getMatchLevel());
		assertEquals(PARAM_TABLE_ID, result.getXmlRootNode().getProjectIdentity().getParamTableId());
		assertEquals("2222", variable(result.getXmlRootNode(), "speedRef").getSetupValue());
	}

	@Test
	void aDeviceRunningAnotherTableOfTheProjectGivesTheDeviceTable() throws Exception {
		IProject project = services.newProject("RetargetOtherTable", REMOTE_ID, PROJECT_UUID,
				"0BD7AB1E000000000000000000000001", false);

		// The project keeps PROJECT_UUID but names a table id other than PARAM_TABLE_ID; the
		// result is a table id mismatch that still carries PARAM_TABLE_ID, and with nothing saved
		// speedRef is 1234.
		IXltpMergeResult result = retarget.retargetDevice(project, null);

		assertEquals(EMergeMatchLevel.PARAM_TABLE_ID_MISMATCH, result.getMatchLevel());
		assertEquals(PARAM_TABLE_ID, result.getXmlRootNode().getProjectIdentity().getParamTableId());
		assertEquals("1234", variable(result.getXmlRootNode(), "speedRef").getSetupValue());
	}

	@Test
	void aDeviceOfAnotherProjectIsNotMerged() throws Exception {
		IProject project = services.newProject("RetargetOtherProject", REMOTE_ID, "0BD9A0CE000000000000000000000001",
				PARAM_TABLE_ID, true);

		// With a project UUID other than PROJECT_UUID no merge takes place: the level is
		// PROJECT_UUID_MISMATCH and no root node is returned.
		IXltpMergeResult result = retarget.retargetDevice(project, null);

		assertEquals(EMergeMatchLevel.PROJECT_UUID_MISMATCH, result.getMatchLevel());
		assertNull(result.getXmlRootNode());
	}

	@Test
	void aProjectWithoutDeviceGetsItsOwnTable() throws Exception {
		IProject project = services.newProject("RetargetNoDevice", RemoteDeviceServices.NO_DEVICE, PROJECT_UUID,
				PARAM_TABLE_ID, true);
		saveSpeedRef(project, "3333");

		// Under NO_DEVICE the project still gets a full match, and its saved 3333 comes back.
		IXltpMergeResult result = retarget.retargetDevice(project, null);

		assertEquals(EMergeMatchLevel.PROJECT_FULL_MATCH, result.getMatchLevel());
		assertEquals("3333", variable(result.getXmlRootNode(), "speedRef").getSetupValue());
	}

	@Test
	void valuesGivenToMergeGoIntoTheProjectTable() throws Exception {
		IProject project = services.newProject("RetargetXPar");
		IXltpXMLManager xmlManager = services.registry.get(IXltpXMLManager.class);
		IXmlRootNode values = xmlManager.unmarshallParamTableStream(RemoteDeviceServices.resource("device/appParam.xml"));
		variable(values, "speedRef").setSetupValue("4444");
		// readAllBytes drains the save stream at once, so retargetDevice is handed an in-memory
		// copy that it reads from the start.
		InputStream source = new ByteArrayInputStream(xmlManager.marshallParamTableSaveStream(values).readAllBytes());

		// Here the merged values come from the source stream, which sets speedRef to 4444.
		IXltpMergeResult result = retarget.retargetDevice(project, source);

		assertNotNull(result.getXmlRootNode());
		assertEquals("4444", variable(result.getXmlRootNode(), "speedRef").getSetupValue());
	}
}
