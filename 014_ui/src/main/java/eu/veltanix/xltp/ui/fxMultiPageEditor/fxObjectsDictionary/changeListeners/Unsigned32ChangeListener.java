/*
 * Stores a numeric property as a four-byte big-endian value, keeping only its low 32 bits.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners;

import java.nio.ByteBuffer;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class Unsigned32ChangeListener implements ChangeListener<Long> {

	private JavaBeanObjectProperty<byte[]> hexValue;

	public Unsigned32ChangeListener(JavaBeanObjectProperty<byte[]> hexValue) {
		this.hexValue = hexValue;
	}

	@Override
	public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
		Long bitMask = -1L;
		Long filtered = newValue & bitMask;
		// The mask -1L keeps every bit, and intValue truncates; for example, 0x100000005 is stored
		// as 5 and 4294967295 as FF FF FF FF.
		int valueToSet = ~0 & filtered.intValue();
		ByteBuffer result = ByteBuffer.wrap(new byte[hexValue.getValue().length]).putInt(valueToSet);
		byte[] newVal = result.array();
		// The write happens only when the property already holds four bytes; any other length
		// leaves it unchanged.
		if (newVal.length == 4) {
			hexValue.set(newVal);
		}
	}

}
