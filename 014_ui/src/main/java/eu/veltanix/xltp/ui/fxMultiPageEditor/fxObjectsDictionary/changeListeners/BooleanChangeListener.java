/*
 * Keeps one bit of a four-byte big-endian value in step with a boolean property, for editing flag
 * fields. On each change it reads the current bytes as an int, sets or clears the chosen bit and
 * writes back a new four-byte array, leaving the other bits unchanged.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners;

import java.nio.ByteBuffer;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class BooleanChangeListener implements ChangeListener<Boolean> {

	private JavaBeanObjectProperty<byte[]> hexValue;
	private int bitMask;
	private boolean directNotInverted;

	public BooleanChangeListener(int bitNumber, boolean directNotInverted, JavaBeanObjectProperty<byte[]> hexValue) {
		// For example, bit number 3 gives mask 0x8.
		this.bitMask = 1 << bitNumber;
		this.hexValue = hexValue;
		this.directNotInverted = directNotInverted;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		ByteBuffer currentVal  = ByteBuffer.wrap(hexValue.getValue());
		int value = currentVal.getInt();
		Integer result = 0;
		// When not direct, a checked value clears the bit. For example, value 0x05 with mask 0x08
		// and true becomes 0x0D directly, but stays 0x05 when inverted.
		boolean checkValue = directNotInverted ? newValue : !newValue;
		if (checkValue) {
			result = value | bitMask;
		} else {
			result = value & ~bitMask;
		}
		ByteBuffer resultVal = ByteBuffer.allocate(4);
		resultVal.putInt(result);
		hexValue.set(resultVal.array());
	}

}
