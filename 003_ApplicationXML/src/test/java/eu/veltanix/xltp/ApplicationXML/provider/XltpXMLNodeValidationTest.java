/*
 * Exercises changeSetupValue and validateNewValue on a freshly loaded sample table: accepted
 * values and the display form they are stored in, rejected values with the details carried by
 * XmlInvalidDataException, the three read-only policies, and a struct set from one condensed text.
 * Variables are found by remote index with findTargetNodeInTree.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.ESetupValueReadOnlyUpdatePolicy;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Setup value changes through IXltpXMLNodeValidation, and the values it rejects
 */
class XltpXMLNodeValidationTest {

	static XmlServices services;
	/**
	 * Reloaded before each test, since the tests write setup values into it.
	 */
	IXmlRootNode root;

	@BeforeAll
	static void wire() throws Exception {
		services = new XmlServices();
	}

	@BeforeEach
	void load() {
		root = services.loadSampleParamTable();
	}

	IXmlVariableDefinition variable(int remoteIndex) {
		return services.valueUpdate.findTargetNodeInTree(root, remoteIndex);
	}

	boolean change(IXmlVariableDefinition target, String value, ESetupValueReadOnlyUpdatePolicy policy) throws XmlInvalidDataException {
		// Returns true when the stored value changed, false when it did not; a rejected value
		// throws XmlInvalidDataException instead.
		return services.validation.changeSetupValue(root, target, value, policy);
	}

	@Test
	void changesAndValidatesSetupValue() throws Exception {
		IXmlVariableDefinition speedRef = variable(0);
		assertTrue(change(speedRef, "2000", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		assertEquals("2000", speedRef.getSetupValue());
		assertFalse(change(speedRef, "2000", ESetupValueReadOnlyUpdatePolicy.CONSIDER), "same value: no change");

		// values are stored in their display form: format of the variable, enum item name
		assertTrue(change(variable(2), "1.5", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		assertEquals("1.50", variable(2).getSetupValue());
		assertTrue(change(variable(4), "a", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		// Hexadecimal input is stored upper-cased and padded to two digits: a becomes 0A.
		assertEquals("0A", variable(4).getSetupValue());
		assertTrue(change(variable(1), "MODE_TORQUE", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		assertEquals("MODE_TORQUE", variable(1).getSetupValue());
	}

	@Test
	void rejectsInvalidValues() throws Exception {
		IXmlVariableDefinition mask = variable(4);
		// 1FF does not fit mask; the exception carries the full name, the rejected value and the
		// reason, which getMessage also returns.
		XmlInvalidDataException invalid = assertThrows(XmlInvalidDataException.class,
				() -> change(mask, "1FF", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		assertEquals("mask", invalid.getFullName());
		assertEquals("1FF", invalid.getValue());
		assertEquals("Incompatible data type", invalid.getReason());
		// The failed change leaves the previous 1F in place.
		assertEquals("1F", mask.getSetupValue());

		// An enum name that is not one of the items and 40000 for index 6 both throw.
		assertThrows(XmlInvalidDataException.class, () -> services.validation.validateNewValue(root, variable(1), "MODE_UNKNOWN", false));
		assertThrows(XmlInvalidDataException.class, () -> services.validation.validateNewValue(root, variable(6), "40000", false));
		// With the last argument true, -1 is read as unsigned: 65536 - 1 gives 65535.
		assertEquals("65535", services.validation.validateNewValue(root, variable(3), "-1", true), "negative to unsigned when asked");
	}

	@Test
	void appliesReadOnlyPolicy() throws Exception {
		IXmlVariableDefinition status = variable(3);
		XmlInvalidDataException readOnly = assertThrows(XmlInvalidDataException.class,
				() -> change(status, "7", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		assertEquals("ERROR: Trying to set read-only variable", readOnly.getReason());
		// DISCARD returns false and keeps 0; OVERRIDE writes the value despite read-only.
		assertFalse(change(status, "7", ESetupValueReadOnlyUpdatePolicy.DISCARD));
		assertEquals("0", status.getSetupValue());
		assertTrue(change(status, "7", ESetupValueReadOnlyUpdatePolicy.OVERRIDE));
		assertEquals("7", status.getSetupValue());
	}

	@Test
	void changesStructWithCondensedValue() throws Exception {
		// The struct is the last defined variable; the condensed text lists its members in order
		// between braces, the first of them being remote index 8.
		IXmlVariableDefinition loop = root.getDefinedVariables().get(root.getDefinedVariables().size() - 1);
		// only the first member changes: the change is still reported
		assertTrue(change(loop, "{200,0.250000}", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
		assertEquals("200", variable(8).getSetupValue());
		// Only one of the two members is given, so the value is rejected.
		assertThrows(XmlInvalidDataException.class, () -> change(loop, "{200}", ESetupValueReadOnlyUpdatePolicy.CONSIDER));
	}
}
