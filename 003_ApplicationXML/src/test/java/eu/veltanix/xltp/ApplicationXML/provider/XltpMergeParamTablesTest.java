/*
 * Tests merging save data, built from the edited sample parameter table, back into a fresh copy of
 * that sample. Each test edits the shared sample tree from the setup, sometimes alters its
 * identity, UIDs or enum indexes, and serialises it as save data. The save data is merged with a
 * new stream of the sample resource, and the test checks the match level, whether the result is
 * valid, the merged setup values by remote index, and the exceptions reported.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.ESetupValueReadOnlyUpdatePolicy;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Merge of the sample parameter table with save data made from it
 */
class XltpMergeParamTablesTest {

	/**
	 * Built once for the whole class and shared by all tests; it gives access to the loader,
	 * validation, value lookup, XML manager and merge services.
	 */
	static XmlServices services;
	/**
	 * Rebuilt before every test by editSample, so one test's changes to it never reach another
	 * test.
	 */
	IXmlRootNode edited;

	@BeforeAll
	static void wire() throws Exception {
		services = new XmlServices();
	}

	/**
	 * The user's changes, as saved in the project
	 */
	@BeforeEach
	void editSample() throws Exception {
		// Loads a fresh sample tree, then changes four variables by remote index; every test
		// expects at least these values back after the merge.
		edited = services.loadSampleParamTable();
		change(edited, 0, "2000");
		change(edited, 1, "MODE_TORQUE");
		change(edited, 2, "1.5");
		change(edited, 7, "7");
	}

	/**
	 * Looks up the node by remote index in the given tree and sets its value through validation,
	 * with the CONSIDER read-only policy, so the edit goes through the same checks as an edit in
	 * the table.
	 */
	static void change(IXmlRootNode root, int remoteIndex, String value) throws Exception {
		services.validation.changeSetupValue(root, services.valueUpdate.findTargetNodeInTree(root, remoteIndex), value, ESetupValueReadOnlyUpdatePolicy.CONSIDER);
	}

	static String setupValue(IXltpMergeResult result, int remoteIndex) {
		// Reads from the merged tree, not from the edited one, so the value shows what the merge
		// produced.
		return services.valueUpdate.findTargetNodeInTree(result.getXmlRootNode(), remoteIndex).getSetupValue();
	}

	IXltpMergeResult mergeWithSample(InputStream saveData) {
		// The base of every merge is a new stream of the unedited sample resource; only the save
		// data differs between tests.
		return services.merge.mergeParamTables(XmlServices.resource("sampleParamTable.xml"), saveData);
	}

	@Test
	void mergesSameParamTableId() throws Exception {
		// Variable 4 is first set to an accepted value so that its setupValue element can be found
		// in the XML text and replaced with "1FF".
		change(edited, 4, "20");
		// a saved value the table does not accept is reported, the others are merged
		String saveData = new String(services.xmlManager.marshallParamTableSaveStream(edited).readAllBytes(), StandardCharsets.UTF_8)
				.replace("<xltpNs:setupValue>20</xltpNs:setupValue>", "<xltpNs:setupValue>1FF</xltpNs:setupValue>");
		IXltpMergeResult result = mergeWithSample(new ByteArrayInputStream(saveData.getBytes(StandardCharsets.UTF_8)));

		assertEquals(EMergeMatchLevel.PROJECT_FULL_MATCH, result.getMatchLevel());
		assertTrue(result.isResultValid());
		assertEquals("2000", setupValue(result, 0));
		assertEquals("MODE_TORQUE", setupValue(result, 1));
		// The saved "1.5" comes back formatted as "1.50" in the merged tree.
		assertEquals("1.50", setupValue(result, 2));
		assertEquals("7", setupValue(result, 7));
		// The rejected "1FF" is not taken, so the merged tree shows "1F" and the variable named
		// mask is the single exception.
		assertEquals("1F", setupValue(result, 4));
		assertEquals(1, result.getExceptions().size());
		assertEquals("mask", result.getExceptions().get(0).getFullName());
	}

	@Test
	void mergesOtherParamTableId() throws Exception {
		// Only the param table id differs, so the project UUID still matches and the merge goes
		// ahead at a lower match level.
		edited.getProjectIdentity().setParamTableId("00000000000000000000000000000000");
		// a variable whose identifier changed is found by its name, parent and index
		IXmlVariableDefinition moved = services.valueUpdate.findTargetNodeInTree(edited, 7);
		moved.setXltpUID("UID00000000000000000000000000000000");
		IXltpMergeResult result = mergeWithSample(services.xmlManager.marshallParamTableSaveStream(edited));

		assertEquals(EMergeMatchLevel.PARAM_TABLE_ID_MISMATCH, result.getMatchLevel());
		// The result is not valid at this level, yet the saved values below are still merged.
		assertFalse(result.isResultValid());
		assertEquals("2000", setupValue(result, 0));
		assertEquals("MODE_TORQUE", setupValue(result, 1));
		assertEquals("1.50", setupValue(result, 2));
		assertEquals("7", setupValue(result, 7));
		// Index 6 was never edited, so its merged value is "-5" from the sample.
		assertEquals("-5", setupValue(result, 6));
		assertTrue(result.getExceptions().isEmpty());
	}

	@Test
	void aMovedEnumValueIsNotMergedWhenItsIndexDiffersInTheSaveData() throws Exception {
		edited.getProjectIdentity().setParamTableId("00000000000000000000000000000000");
		// With its UID changed, variable 1 can only be matched by name, parent and index, and the
		// value MODE_TORQUE is then checked against the sample's enum.
		services.valueUpdate.findTargetNodeInTree(edited, 1).setXltpUID("UID00000000000000000000000000000000");
		// In the save data MODE_TORQUE gets enum index 5, so the entry no longer matches the
		// sample's item; the value is not merged and MODE_SPEED stays.
		edited.getDefinedEnums().get(1).findEnumItem("MODE_TORQUE").setEnumItemIndex(5);
		IXltpMergeResult result = mergeWithSample(services.xmlManager.marshallParamTableSaveStream(edited));

		assertEquals("MODE_SPEED", setupValue(result, 1));
		assertEquals(1, result.getExceptions().size());
		assertEquals("Index mismatch between enum entries", result.getExceptions().get(0).getReason());
	}

	@Test
	void refusesOtherProjectUUID() throws Exception {
		// A different project UUID stops the merge, so the result is invalid and has no root node
		// at all.
		edited.getProjectIdentity().setProjectUUID("11111111-2222-3333-4444-555555555555");
		IXltpMergeResult result = mergeWithSample(services.xmlManager.marshallParamTableSaveStream(edited));

		assertEquals(EMergeMatchLevel.PROJECT_UUID_MISMATCH, result.getMatchLevel());
		assertFalse(result.isResultValid());
		assertNull(result.getXmlRootNode());
	}
}
