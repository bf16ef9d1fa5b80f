/*
 * Stores a numeric property as a single byte, keeping only its low 8 bits.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners;

import java.nio.ByteBuffer;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class Unsigned8ChangeListener implements ChangeListener<Long> {

	private JavaBeanObjectProperty<byte[]> hexValue;

	public Unsigned8ChangeListener(JavaBeanObjectProperty<byte[]> hexValue) {
		this.hexValue = hexValue;
	}

	@Override
	public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
		Long bitMask = 0xFFL;
		Long filtered = newValue & bitMask;
		// Higher bits are dropped; for example, 300 (0x12C) is stored as 0x2C.
		byte valueToSet = (byte)( ~0 & filtered.byteValue());
		ByteBuffer result = ByteBuffer.wrap(new byte[hexValue.getValue().length]).put(valueToSet);
		byte[] newVal = result.array();
		// The write happens only when the property already holds one byte; a longer array is left
		// unchanged.
		if (newVal.length == 1) {
			hexValue.set(newVal);
		}
	}

}
