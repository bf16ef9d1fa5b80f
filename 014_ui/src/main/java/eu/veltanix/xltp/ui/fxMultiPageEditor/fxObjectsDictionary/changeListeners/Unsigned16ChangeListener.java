/*
 * Stores a numeric property as a two-byte big-endian value, keeping only its low 16 bits.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners;

import java.nio.ByteBuffer;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class Unsigned16ChangeListener implements ChangeListener<Long> {

	private JavaBeanObjectProperty<byte[]> hexValue;

	public Unsigned16ChangeListener(JavaBeanObjectProperty<byte[]> hexValue) {
		this.hexValue = hexValue;
	}

	@Override
	public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
		Long bitMask = 0xFFFFL;
		// Higher bits are dropped; for example, 70000 (0x11170) is stored as 0x1170.
		Long filtered = newValue & bitMask;
		short valueToSet = (short)( 0xFFFF & filtered.shortValue());
		ByteBuffer result = ByteBuffer.wrap(new byte[hexValue.getValue().length]).putShort(valueToSet);
		byte[] newVal = result.array();
		// The write happens only when the property already holds two bytes; a longer array stays
		// unchanged.
		if (newVal.length == 2) {
			hexValue.set(newVal);
		}
	}

}
