/*
 * Checks the value update service against the sample parameter table: setup values become
 * little-endian device bytes, device bytes become display strings, and nodes are found by remote
 * index or UID. One XmlServices serves the whole class, while the table is reloaded before each
 * test, so variable(n) always looks nodes up in a fresh tree through findTargetNodeInTree.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Values exchanged with the device: setup value to bytes and bytes to display value
 */
class XltpXMLValueUpdateServiceTest {

	static XmlServices services;
	IXmlRootNode root;

	@BeforeAll
	static void wire() throws Exception {
		// Built once per class, because its constructor wires the components and starts the bundle
		// activator.
		services = new XmlServices();
	}

	@BeforeEach
	void load() {
		// A fresh tree per test keeps the values written by changeSetupValueInNode and
		// changeCurrentValueInNode from reaching the next test.
		root = services.loadSampleParamTable();
	}

	IXmlVariableDefinition variable(int remoteIndex) {
		return services.valueUpdate.findTargetNodeInTree(root, remoteIndex);
	}

	/**
	 * Writes value as an 8-byte little-endian long and keeps its first size bytes, which are the
	 * low-order ones; for example, littleEndian(2, -5) gives FB FF. A size above 8 makes arraycopy
	 * throw.
	 */
	static byte[] littleEndian(int size, long value) {
		ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value);
		byte[] result = new byte[size];
		System.arraycopy(buffer.array(), 0, result, 0, size);
		return result;
	}

	@Test
	void convertsValuesToAndFromDeviceBytes() throws Exception {
		// setup value -> device bytes, little endian, enum as its item index
		assertArrayEquals(littleEndian(4, 1500), services.valueUpdate.getSetupValueAsByteArray(root, variable(0)));
		assertArrayEquals(littleEndian(4, 1), services.valueUpdate.getSetupValueAsByteArray(root, variable(1)));
		assertArrayEquals(new byte[] { 0x1F }, services.valueUpdate.getSetupValueAsByteArray(root, variable(4)));
		assertArrayEquals(littleEndian(2, -5), services.valueUpdate.getSetupValueAsByteArray(root, variable(6)));
		assertArrayEquals("drive\0".getBytes(StandardCharsets.UTF_8), services.valueUpdate.getSetupValueAsByteArray(root, variable(5)));
		assertArrayEquals(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(2.25f).array(),
				services.valueUpdate.convertStringValueAsByteArray(root, variable(2), "2.25"));
		// Variable 4 takes one byte, and "100" is refused with NumberFormatException instead of
		// being cut to fit.
		assertThrows(NumberFormatException.class, () -> services.valueUpdate.convertStringValueAsByteArray(root, variable(4), "100"));
		// hex digits are no type qualifiers; uint64_t takes its upper half
		assertArrayEquals(new byte[] { 0x7F }, services.dataConversion.convertValueToByteArray("char", "%X", "7F"));
		// All eight bytes are 0xFF, because 18446744073709551615 is 2^64 - 1, which the long -1
		// holds in two's complement.
		assertArrayEquals(littleEndian(8, -1), services.dataConversion.convertValueToByteArray("uint64_t", "%d", "18446744073709551615"));
		assertEquals("18446744073709551615", services.dataConversion.convertValueToDisplay("uint64_t", "%d", littleEndian(8, -1)));

		// device bytes -> display value
		assertEquals("2000", services.valueUpdate.computeStringValueForNode(root, variable(0), littleEndian(4, 2000)));
		assertEquals("MODE_TORQUE", services.valueUpdate.computeStringValueForNode(root, variable(1), littleEndian(4, 2)));
		assertEquals("0A", services.valueUpdate.computeStringValueForNode(root, variable(4), new byte[] { 0x0A }));
		// The trailing NUL bytes end the string and are not part of the display value.
		assertEquals("tool", services.valueUpdate.computeStringValueForNode(root, variable(5), "tool\0\0\0\0".getBytes(StandardCharsets.UTF_8)));
		assertEquals("0.250000", services.valueUpdate.computeStringValueForNode(root, variable(9),
				ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(0.25).array()));

		// 4000000000 is beyond the int range yet reads back whole, so these four bytes are taken
		// as unsigned.
		services.valueUpdate.changeSetupValueInNode(root, variable(8), littleEndian(4, 4000000000L));
		assertEquals("4000000000", variable(8).getSetupValue());
		// Unlike the setup call, this call names its target by remote index, not by node.
		services.valueUpdate.changeCurrentValueInNode(root, 8, littleEndian(4, 7));
		assertArrayEquals(littleEndian(4, 7), variable(8).getCurrentValue());
	}

	@Test
	void findsNodesByRemoteIndexAndUID() {
		assertEquals("loop.kp", services.valueUpdate.findTargetNodeInTree(root, 9).getNodeFullyQualifiedName());
		assertEquals("mode", services.valueUpdate.findTargetNodeInTree(root, "UIDB4C05B33DF441AA75967A23FC26EF616").getName());
		// an index the device reports but the table does not hold
		assertNull(services.valueUpdate.findTargetNodeInTree(root, 99));
		// The count follows the variables in sampleParamTable.xml, so editing that file changes
		// it.
		assertEquals(10, services.valueUpdate.findRemoteVariablesNodes(root).size());
	}
}
