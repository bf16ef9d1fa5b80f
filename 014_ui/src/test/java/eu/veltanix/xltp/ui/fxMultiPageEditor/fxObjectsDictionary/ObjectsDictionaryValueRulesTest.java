/*
 * Checks the change listeners that write an edited value into the hexValue byte array of an
 * object, and the COB-ID text formatter. Each listener is built on a JavaBeanObjectProperty bound
 * to a RawObject. Its changed call writes a new array through setHexValue, which get() then
 * returns for the assertions.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.BooleanChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.CobIdChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.Unsigned16ChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.COBIDTextFormatterManager;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;
import javafx.util.StringConverter;

import org.junit.jupiter.api.Test;

/** The rules that turn the values edited in the objects dictionary into the raw bytes of the object. */
class ObjectsDictionaryValueRulesTest {

	/**
	 * Minimal bean whose getter and setter give JavaBeanObjectPropertyBuilder the hexValue
	 * property.
	 */
	public static class RawObject {
		private byte[] hexValue;

		public byte[] getHexValue() {
			return hexValue;
		}

		public void setHexValue(byte[] hexValue) {
			this.hexValue = hexValue;
		}
	}

	/**
	 * Builds a property over a new RawObject holding the given bytes; each int is narrowed to a
	 * byte, so 0x80 becomes -128.
	 */
	private static JavaBeanObjectProperty<byte[]> hexValue(int... bytes) throws NoSuchMethodException {
		RawObject object = new RawObject();
		byte[] raw = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			raw[i] = (byte) bytes[i];
		}
		object.setHexValue(raw);
		return JavaBeanObjectPropertyBuilder.<byte[]>create().bean(object).name("hexValue").build();
	}

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	@Test
	void aCobIdReplacesTheCanIdAndKeepsTheFlagBits() throws NoSuchMethodException {
		// base frame, "not valid" bit 31 set: the whole 11-bit CAN id is written
		JavaBeanObjectProperty<byte[]> base = hexValue(0x80, 0x00, 0x01, 0x81);
		// The expected arrays put the most significant byte first: 0x80000181 becomes 0x80000481,
		// and bit 31 is left untouched.
		new CobIdChangeListener(base).changed(null, 0x181L, 0x481L);
		assertArrayEquals(bytes(0x80, 0x00, 0x04, 0x81), base.get());

		// extended frame (bit 29): a 29-bit id
		JavaBeanObjectProperty<byte[]> extended = hexValue(0x20, 0x00, 0x00, 0x01);
		// 0x20000001 with id 0x1234567 gives 0x21234567: bit 29 is kept and the lower 29 bits are
		// replaced.
		new CobIdChangeListener(extended).changed(null, 1L, 0x1234567L);
		assertArrayEquals(bytes(0x21, 0x23, 0x45, 0x67), extended.get());
	}

	@Test
	void flagsAndUnsignedValuesAreWrittenToTheirBits() throws NoSuchMethodException {
		// "valid" is the inverted bit 31
		JavaBeanObjectProperty<byte[]> cobId = hexValue(0x80, 0x00, 0x01, 0x81);
		// Bit 31 is inverted: true clears it (0x80 to 0x00 in the first byte) and false sets it
		// again, while the other bytes stay.
		BooleanChangeListener valid = new BooleanChangeListener(31, false, cobId);
		valid.changed(null, false, true);
		assertArrayEquals(bytes(0x00, 0x00, 0x01, 0x81), cobId.get());
		valid.changed(null, true, false);
		assertArrayEquals(bytes(0x80, 0x00, 0x01, 0x81), cobId.get());

		JavaBeanObjectProperty<byte[]> inhibitTime = hexValue(0x00, 0x00);
		// 0xFFFF fills both bytes of a two-byte value.
		new Unsigned16ChangeListener(inhibitTime).changed(null, 0L, 0xFFFFL);
		assertArrayEquals(bytes(0xFF, 0xFF), inhibitTime.get());
	}

	@Test
	void aCobIdIsEditedInHexAndClampedToElevenBitsWhenNotExtended() {
		COBIDTextFormatterManager manager = new COBIDTextFormatterManager();
		StringConverter<Long> converter = manager.getTextFormatter().getValueConverter();
		// The converter reads and writes hexadecimal without a prefix, and turns an empty text
		// into 0.
		assertEquals(0x7FFL, converter.fromString("7ff"));
		assertEquals("481", converter.toString(0x481L));
		assertEquals(0L, converter.fromString(""), "a cleared field");

		// With the extended flag set, a 29-bit value stands. Clearing the flag clamps 0x1234567 to
		// the 11-bit maximum 0x7FF; masking would have left 0x567.
		manager.isExtendedProperty().set(true);
		manager.valueProperty().set(0x1234567L);
		assertEquals(0x1234567L, manager.valueProperty().get());
		manager.isExtendedProperty().set(false);
		assertEquals(0x7FFL, manager.valueProperty().get());
	}
}
