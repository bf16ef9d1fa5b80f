/*
 * Writes an edited identifier into the low bits of a four-byte big-endian value and keeps the bits
 * above it.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners;

import java.nio.ByteBuffer;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class CobIdChangeListener implements ChangeListener<Long> {

	private JavaBeanObjectProperty<byte[]> hexValue;

	public CobIdChangeListener( JavaBeanObjectProperty<byte[]> hexValue) {
		this.hexValue = hexValue;
	}
	
	@Override
	public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
		byte[] val = hexValue.getValue();
		ByteBuffer buffered = ByteBuffer.wrap(val);
		Long current = (long) buffered.asIntBuffer().get();
		// Bit 5 of the first byte selects a 29-bit field when set and an 11-bit field otherwise;
		// for example, 0x20000000 with new value 0x123 becomes 0x20000123.
		Long bitMask = (long) ((val[0] & 0b0010_0000) != 0 ? 0x1FFFFFFF : 0x7FF);	
		Long filtered = current & ~bitMask;		
		filtered = filtered | (newValue & bitMask);
		int valueToSet = ~0 & filtered.intValue();
		ByteBuffer result = ByteBuffer.wrap(new byte[hexValue.getValue().length]).putInt(valueToSet);
		byte[] newVal = result.array();
		// Only a four-byte result is written back; an array of any other length keeps its old
		// content.
		if (newVal.length == 4) {
			hexValue.set(newVal);
		}
	}

}
