/*
 * Models one standard communication object for the editor, either bare from a type or bound to an
 * object dictionary node. The node constructor finds the type from the node's index and subindex.
 * It decodes the raw HexValue bytes into a numeric value, and for COB-ID objects also into valid
 * and extended-ID flags. It then attaches listeners that write user edits back into those bytes.
 * Raw bytes are read big-endian, so the first byte holds the highest bits.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.EStandardObjectsType;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.BooleanChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.CobIdChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.Unsigned16ChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.Unsigned32ChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.Unsigned8ChangeListener;

import java.nio.ByteBuffer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;

public class StandardObjectModel {

	private ObjectProperty<Long> value;
	private JavaBeanObjectProperty<byte[]> hexValue;
	private EStandardObjectsType type;
	private BooleanProperty valid;
	private BooleanProperty extId;
	
	/**
	 * Leaves hexValue null, so rawValueProperty returns null for models built this way and no
	 * listeners are attached.
	 */
	public StandardObjectModel(EStandardObjectsType type) {
		this.type = type;
		value = new SimpleObjectProperty<Long>();
		valid = new SimpleBooleanProperty();
		extId = new SimpleBooleanProperty();
	}
	
	public StandardObjectModel(IObjectDictionaryObjectXMLNode node) throws NoSuchMethodException {
		value = new SimpleObjectProperty<Long>();
		valid = new SimpleBooleanProperty();
		extId = new SimpleBooleanProperty();
		
		// The index comes from the first two index bytes read big-endian, and the subindex from
		// the first subindex byte.
		Short index = ByteBuffer.wrap(node.getIndex()).getShort();
		Byte subIndex = ByteBuffer.wrap(node.getSubIndex()).get();
		type = EStandardObjectsType.getObjectByParams(index, subIndex);
		hexValue = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(node).name("HexValue").build();
		byte[] rawValue = hexValue.getValue();
		
		switch (type) {
		case COB_ID_SYNC_MESSAGE:
			// Byte 0 holds bits 31 to 24 of the big-endian COB-ID, so mask 0x20 is bit 29 and 0x40
			// is bit 30, the bit numbers passed to the listeners.
			extIdProperty().setValue((rawValue[0] & 0x20) != 0);
			extIdProperty().addListener(new BooleanChangeListener(29, true, hexValue));
			validProperty().setValue((rawValue[0] & 0x40) != 0);
			validProperty().addListener(new BooleanChangeListener(30, true, hexValue));
			// Keeps the low 29 bits as the identifier: raw 40 00 00 80 gives valid true, extended
			// false and value 0x80.
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).getInt() & 0x1FFFFFFF));
			valueProperty().addListener(new CobIdChangeListener(hexValue));
			break;
		case COMMUNICATION_CYCLE_PERIOD:
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).getInt() & 0xFFFFFFFF));
			valueProperty().addListener(new Unsigned32ChangeListener(hexValue));
			break;
		case GUARD_TIME:
			// Reads the first two bytes as unsigned, so FF FF gives 65535 rather than -1.
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).getShort() & 0xFFFF));
			valueProperty().addListener(new Unsigned16ChangeListener(hexValue));
			break;
		case LIFE_TIME_FACTOR:
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).get() & 0xFF));
			valueProperty().addListener(new Unsigned8ChangeListener(hexValue));
			break;
		case COB_ID_EMCY:
			extIdProperty().setValue((rawValue[0] & 0x20) != 0);
			extIdProperty().addListener(new BooleanChangeListener(29, true, hexValue));
			// Unlike the sync COB-ID, valid here means bit 31 is clear, and its listener gets
			// false instead of true as the third argument.
			validProperty().setValue((rawValue[0] & 0x80) == 0);
			validProperty().addListener(new BooleanChangeListener(31, false, hexValue));
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).getInt() & 0x1FFFFFFF));
			valueProperty().addListener(new CobIdChangeListener(hexValue));
			break;
		case INHIBIT_TIME_EMCY:
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).getShort() & 0xFFFF));
			valueProperty().addListener(new Unsigned16ChangeListener(hexValue));
			break;
		case PRODUCER_HEARTBEAT_TIME:
			valueProperty().setValue((long)(ByteBuffer.wrap(rawValue).getShort() & 0xFFFF));
			valueProperty().addListener(new Unsigned16ChangeListener(hexValue));
			break;
		// Other types get no decoded value and no listeners; only rawValueProperty stays bound to
		// the node.
		default:
			break;
		}
	}
	
	public ObjectProperty<byte[]> rawValueProperty() {
		return hexValue;
	}
	
	public ObjectProperty<Long> valueProperty() {
		return value;
	}
	
	public BooleanProperty validProperty() {
		return valid;
	}
	
	public BooleanProperty extIdProperty() {
		return extId;
	}
	
	public EStandardObjectsType getType() {
		return type;
	}
	
	public void setType(EStandardObjectsType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type.toString();
	}
	
	public int getIndex() {
		return type.getIndex().shortValue();
	}
	
	public String getSuffix() {
		return type.getSuffix();
	}
}
