/*
 * Exposes a sync manager's PDO assignment list as JavaFX properties, each bound to the "HexValue"
 * bean property of one object dictionary node. Sub-index 0 keeps the mapped count in its first
 * byte, and sub-indexes 1 and up keep PDO indexes as two big-endian bytes. addPdo writes at
 * position count+1, removePdo deletes one entry and shifts later ones down, and
 * getMappedPDOIndexes reads entries 1 to count. All three rely on mappedCount, which is set only
 * when sub-index 0 exists at construction.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceSyncManagerPdo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SyncManagerPdoModel {
	
	private IRemoteDeviceSyncManagerPdo pdo;
	
	private JavaBeanObjectProperty<byte[]> mappedCount;
	
	private Map<Byte, JavaBeanObjectProperty<byte[]>> syncManagerPdoMap;
	
	public SyncManagerPdoModel (IRemoteDeviceSyncManagerPdo pdo) {
		this.pdo = pdo;
		syncManagerPdoMap = new HashMap<Byte, JavaBeanObjectProperty<byte[]>>();
		initializePdoHexValuesWrappers();
	}
	
	private void initializePdoHexValuesWrappers() {
		// Without a sub-index 0 node no wrappers are built, so mappedCount stays null.
		IObjectDictionaryObjectXMLNode node0 = pdo.getSyncManObjectBySubIndex((byte)0);
		if (node0 != null) {
			try {
				Map<Byte, IObjectDictionaryObjectXMLNode> objectMap = pdo.getObjectsMap();
				for (byte key : objectMap.keySet()) {
					IObjectDictionaryObjectXMLNode xmlNode = objectMap.get(key);
					// The builder throws NoSuchMethodException when a node lacks HexValue
					// accessors, and the catch ends the loop, so only wrappers built before that
					// node are kept.
					JavaBeanObjectProperty<byte[]> hexValueproperty = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(xmlNode).name("HexValue").build();
					if (key == 0) {
						mappedCount = hexValueproperty;
					} else {
						syncManagerPdoMap.put(key, hexValueproperty);
					}
				}
			} catch (NoSuchMethodException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	public boolean addPdo(Short pdoIndex) {
		boolean result = false;
		ByteBuffer countWrapper = ByteBuffer.wrap(mappedCount.get());
		// The next free slot is count+1. With count 2 the value goes to sub-index 3, and if that
		// sub-index is absent the method returns false and changes nothing.
		byte count = (byte) (countWrapper.get() + 1);
		JavaBeanObjectProperty<byte[]> hexProperty = syncManagerPdoMap.get(count);
		if (hexProperty != null) {
			hexProperty.setValue(convertShort(pdoIndex));
			// rewind moves back to position 0, so only the count byte is replaced and the rest of
			// the array is kept.
			countWrapper.rewind().put(count);
			mappedCount.setValue(countWrapper.array());
			result = true;
		}
		return result;
	}
	
	public boolean removePdo(Short pdoIndex) {
		ByteBuffer countWrapper = ByteBuffer.wrap(mappedCount.get());
		byte count = countWrapper.get();
		boolean shift = false;
		for (byte index = 1; index <= count; index++) {
			JavaBeanObjectProperty<byte[]> hexProperty = syncManagerPdoMap.get(index);
			ByteBuffer current = ByteBuffer.wrap(hexProperty.getValue());
			// From the matching slot up to count, each slot copies the value of the next
			// sub-index. For entries A, B, C with count 3, removing B gives slot 2 = C and slot 3
			// = sub-index 4's value, or zero if sub-index 4 is absent, and the count becomes 2.
			if (pdoIndex.equals(current.getShort())) {
				shift = true;
			}
			if (shift) {
				JavaBeanObjectProperty<byte[]> hexPropertyNext = syncManagerPdoMap.get((byte)(index+1));
				if (hexPropertyNext != null) {
					hexProperty.setValue(hexPropertyNext.getValue());
				} else {
					// The absolute putShort overwrites the first two bytes of the slot's own
					// array.
					current.putShort(0, (short)0);
					hexProperty.setValue(current.array());
				}
			}
		}
		if (shift) {
			countWrapper.rewind().put((byte)(count-1));
			mappedCount.setValue(countWrapper.array());
		}
		return shift;
	}
	
	private byte[] convertShort(Short value) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.putShort(value);
		return buffer.array();
	}
	
	public Short getIndex() {
		return pdo.getPdoIndex();
	}
	
	public Short getPdoIndex() {
		// A PDO index of 2 gives 0x1C12.
		return (short)(0x1C10 + pdo.getPdoIndex());
	}
	
	public List<Short> getMappedPDOIndexes() {
		List<Short> result = new ArrayList<Short>();
		byte count = ByteBuffer.wrap(mappedCount.getValue()).get();
		for (byte index = 1; index <= count; index++) {
			JavaBeanObjectProperty<byte[]> mapped = syncManagerPdoMap.get(index);
			result.add(ByteBuffer.wrap(mapped.getValue()).getShort());
		}
		return result;
	}
	
}
