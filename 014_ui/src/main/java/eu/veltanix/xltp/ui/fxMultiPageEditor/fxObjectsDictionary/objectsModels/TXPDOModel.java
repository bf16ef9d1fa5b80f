/*
 * Models a transmit PDO on top of the shared PDO model. Subindex 2 of the communication parameters
 * holds both the transmission type, exposed as an enum property, and the synchronous cycle count,
 * exposed through the inherited sync order property. Raw values 1 to 251 all map to the
 * synchronous cyclic type, with the raw value kept as the order, so two listeners decide which of
 * the two properties feeds the byte. Sync start time comes from subindex 6 and is shown only for
 * synchronous cyclic PDOs.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceTxPdo;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.EtxPDOType;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.Unsigned8ChangeListener;

import java.nio.ByteBuffer;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class TXPDOModel extends AbstractPDOModel {
	
	private ObjectProperty<EtxPDOType> pdoType;
	
	public TXPDOModel(IRemoteDeviceTxPdo pdo) {
		super(pdo, true);
		pdoNamePrefix.setValue("TX PDO number ");
	}
	
	public ObjectProperty<EtxPDOType> pdoTypeProperty() {
		return pdoType;
	}

	@Override
	protected void bindTransmissionType() {
		pdoType = new SimpleObjectProperty<EtxPDOType>();
		final JavaBeanObjectProperty<byte[]> hexValue = commParWrapperMap.get(2);
		pdoTypeVisible.setValue(hexValue != null);
		if (hexValue != null) {
			byte[] rawValue = hexValue.get();
			byte currentValue = rawValue[0];
			byte valueToSearch = currentValue;
			int compareValue = (currentValue & 0xFF);
			// Values 1 to 0xFB are cyclic sync counts: raw 0x05 is looked up as type value 1 and
			// sets sync order 5, while 0 and 0xFC to 0xFF are looked up as they are.
			if (compareValue > 0 && 0xFC > compareValue) {
				valueToSearch = 1;
				syncOrderProperty().setValue(compareValue);
			}
			EtxPDOType type = EtxPDOType.findByValue(valueToSearch);
			pdoType.setValue(type);
			pdoType.addListener(new ChangeListener<EtxPDOType>() {
				@Override
				public void changed(ObservableValue<? extends EtxPDOType> observable, EtxPDOType oldValue, EtxPDOType newValue) {
					ByteBuffer buffered = ByteBuffer.wrap(hexValue.getValue());
					byte bitMask = (byte)0xFF;
					byte filtered = (byte)(newValue.getValue() & bitMask);
					// For the synchronous cyclic type the stored byte is the sync order, not the
					// type's own value.
					if (pdoType.getValue().equals(EtxPDOType.SYNCHRONOUS_CYCLIC)) {
						filtered = (byte)(syncOrderProperty().getValue() & bitMask);
					}
					byte valueToSet = (byte) (0xFF & filtered);
					ByteBuffer resultBuffer = ByteBuffer.allocate(buffered.capacity());
					resultBuffer.put(valueToSet);
					byte[] newVal = resultBuffer.array();
					if (newVal.length == 1) {
						hexValue.set(newVal);
					}
				}
			});
			syncOrderProperty().addListener(new ChangeListener<Integer>() {
				@Override
				public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {
					// Sync order edits reach the byte only while the type is synchronous cyclic,
					// since otherwise they would overwrite the stored type value.
					if (pdoType.getValue().equals(EtxPDOType.SYNCHRONOUS_CYCLIC)) {
						ByteBuffer buffered = ByteBuffer.wrap(hexValue.getValue());
						byte bitMask = (byte)0xFF;
						byte filtered = (byte)(newValue & bitMask);
						byte valueToSet = (byte) (0xFF & filtered);
						ByteBuffer resultBuffer = ByteBuffer.allocate(buffered.capacity());
						resultBuffer.put(valueToSet);
						byte[] newVal = resultBuffer.array();
						if (newVal.length == 1) {
							hexValue.set(newVal);
						}
					}
				}
			});
		}
	}
	
	@Override
	public Short getMappingIndex() {
		// Mapping parameters start at 0x1A00, so PDO index 2 gives 0x1A02.
		return (short)(pdo.getPdoIndex() + 0x1A00);
	}

	@Override
	protected void bindSyncStartTime() {
		final JavaBeanObjectProperty<byte[]> hexValue = commParWrapperMap.get(6);
		if (hexValue != null) {
			// Visibility is recomputed whenever pdoType or the subindex 6 bytes change.
			syncStartVisible.bind(Bindings.createBooleanBinding(this::computeSyncStartVisibility, new Observable[] {this.pdoType, hexValue}));
			byte[] rawValue = hexValue.get();
			syncStartProperty().setValue(ByteBuffer.wrap(rawValue).get() & 0xFFL);
			syncStartProperty().addListener(new Unsigned8ChangeListener(hexValue));
		} else {
			syncStartVisible.setValue(false);
		}
	}
	
	private boolean computeSyncStartVisibility() {
		boolean result = pdoType.getValue().equals(EtxPDOType.SYNCHRONOUS_CYCLIC);
		result &= commParWrapperMap.get(6) != null;
		return result;
	}
	
}
