/*
 * Models a receive PDO on top of the shared PDO model, exposing its transmission type as an enum
 * property kept in step with subindex 2 of the communication parameters. The enum is looked up
 * from the first raw byte, and each user change is written back as a single byte. Sync start time
 * is always hidden for receive PDOs.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceRxPdo;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.ErxPDOType;

import java.nio.ByteBuffer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class RXPDOModel extends AbstractPDOModel {
	
	private ObjectProperty<ErxPDOType> pdoType;
	
	public RXPDOModel(final IRemoteDeviceRxPdo pdo) {
		super(pdo, false);
		pdoNamePrefix.setValue("RX PDO number ");
	}
	
	public ObjectProperty<ErxPDOType> pdoTypeProperty() {
		return pdoType;
	}
	
	@Override
	protected void bindTransmissionType() {
		pdoType = new SimpleObjectProperty<ErxPDOType>();
		final JavaBeanObjectProperty<byte[]> hexValue = commParWrapperMap.get(2);
		// A missing subindex 2 hides the type control and leaves pdoType empty.
		pdoTypeVisible.setValue(hexValue != null);
		if (hexValue != null) {
			byte[] rawValue = hexValue.get();
			ErxPDOType type = ErxPDOType.findByValue(rawValue[0]);
			pdoType.setValue(type);
			pdoType.addListener(new ChangeListener<ErxPDOType>() {
				@Override
				public void changed(ObservableValue<? extends ErxPDOType> observable, ErxPDOType oldValue, ErxPDOType newValue) {
					ByteBuffer buffered = ByteBuffer.wrap(hexValue.getValue());
					Long bitMask = (long)0xFF;
					Long filtered = newValue.getValue() & bitMask;
					byte valueToSet = (byte) (0xFF & filtered.byteValue());
					ByteBuffer resultBuffer = ByteBuffer.allocate(buffered.capacity());
					resultBuffer.put(valueToSet);
					byte[] newVal = resultBuffer.array();
					// The new array has the old array's length, so a value is written back only
					// when the stored bytes are one byte long; longer arrays stay unchanged.
					if (newVal.length == 1) {
						hexValue.set(newVal);
					}
				}
			});
		}
	}
	
	@Override
	public Short getMappingIndex() {
		// Mapping parameters start at 0x1600, so PDO index 3 gives 0x1603.
		return (short)(pdo.getPdoIndex() + 0x1600);
	}

	@Override
	protected void bindSyncStartTime() {
		syncStartVisible.setValue(false);
	}

}
