/*
 * Sorts object-dictionary nodes from the application XML into groups by their two-byte index.
 * Custom and standard objects go into plain lists. Rx, Tx and sync-manager PDO entries are
 * gathered into per-PDO objects, held in maps keyed by a PDO number derived from the index.
 * Callers feed nodes one at a time through addItemToDataBase and then read the groups back through
 * the getters, which hand out the live collections.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceOdsysDatabase;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceRxPdo;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceSyncManagerPdo;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceTxPdo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDeviceOdsysDatabase implements IRemoteDeviceOdsysDatabase {

	private List<IObjectDictionaryObjectXMLNode> customObjects;

	private List<IObjectDictionaryObjectXMLNode> standardObjects;

	/**
	 * Keyed by the PDO number computed in addItemToDataBase, so several indices can share one
	 * entry.
	 */
	private Map<Short, IRemoteDeviceTxPdo> txPdoObjects;

	private Map<Short, IRemoteDeviceRxPdo> rxPdoObjects;

	private Map<Short, IRemoteDeviceSyncManagerPdo> syncManagerPdoObjects;

	public RemoteDeviceOdsysDatabase() {
		customObjects = new ArrayList<>();
		standardObjects = new ArrayList<>();
		txPdoObjects = new HashMap<>();
		rxPdoObjects = new HashMap<>();
		syncManagerPdoObjects = new HashMap<>();
	}

	@Override
	public void addItemToDataBase(IObjectDictionaryObjectXMLNode node) {
		// Nodes without a hex value are dropped silently.
		if (node.getHexValue() != null) {
			Short modulo = null;
			// Reads the first two index bytes big-endian, which is ByteBuffer's default order; an
			// index array shorter than two bytes throws BufferUnderflowException.
			Short index = ByteBuffer.wrap(node.getIndex()).getShort();

			// The high byte picks a divisor. High bytes not listed here, and 0x1C entries whose
			// second byte lies outside 0x10 to 0x2F, leave modulo null, and the node is skipped.
			switch (node.getIndex()[0]) {
			case (byte) 0x00:
				modulo = 0x0001;
				break;
			case (byte) 0x10:
				modulo = 0x1000;
				break;
			case (byte) 0x14:
			case (byte) 0x15:
				modulo = 0x1400;
				break;
			case (byte) 0x16:
			case (byte) 0x17:
				modulo = 0x1600;
				break;
			case (byte) 0x18:
			case (byte) 0x19:
				modulo = 0x1800;
				break;
			case (byte) 0x1a:
			case (byte) 0x1b:
				modulo = 0x1A00;
				break;
			case (byte) 0x1c:
				byte b = node.getIndex()[1];
				if (b >= 0x10 && b <= 0x2f) {
					modulo = 0x1C10;
				}
				break;
			default:
				break;
			}

			if (modulo != null) {
				// The remainder is the PDO number: 0x1A02 % 0x1A00 = 2 and 0x1802 % 0x1800 = 2, so
				// both nodes land in the same Tx object under key 2, and 0x1C12 % 0x1C10 = 2 in
				// the sync-manager map. For divisor 1 the result is always 0 and goes unused.
				Short mapIndex = (short) (index % modulo);
				// The category depends only on the chosen divisor: 0x0001 is custom, 0x1000
				// standard, 0x1400 and 0x1600 Rx, 0x1800 and 0x1A00 Tx, and 0x1C10 sync manager.
				if (modulo.compareTo((short) 0x1000) < 0) {
					addNodeToCustomObjects(node);
				} else if (modulo.compareTo((short) 0x1400) < 0) {
					addNodeToStandardObjects(node);
				} else if (modulo.compareTo((short) 0x1800) < 0) {
					addNodeToRxPdoObjects(mapIndex, index, node);
				} else if (modulo.compareTo((short) 0x1C00) < 0) {
					addNodeToTxPdoObjects(mapIndex, index, node);
				} else if (modulo.compareTo((short) 0x1C10) == 0) {
					addNodeToSyncManagerPdoObjects(mapIndex, index, node);
				}
			}
		}
	}

	private void addNodeToCustomObjects(IObjectDictionaryObjectXMLNode node) {
		customObjects.add(node);
	}

	private void addNodeToStandardObjects(IObjectDictionaryObjectXMLNode node) {
		standardObjects.add(node);
	}

	/**
	 * Creates the PDO object the first time a map key is seen, so later nodes with the same key
	 * accumulate in one object; the full index is passed on along with the node.
	 */
	private void addNodeToTxPdoObjects(Short mapIndex, Short index, IObjectDictionaryObjectXMLNode node) {
		IRemoteDeviceTxPdo object = txPdoObjects.get(mapIndex);
		if (object == null) {
			object = new RemoteDeviceTxPdo(mapIndex);
			txPdoObjects.put(mapIndex, object);
		}
		object.addNode(index, node);
	}

	/**
	 * Same create-on-first-use pattern as the Tx map.
	 */
	private void addNodeToRxPdoObjects(Short mapIndex, Short index, IObjectDictionaryObjectXMLNode node) {
		IRemoteDeviceRxPdo object = rxPdoObjects.get(mapIndex);
		if (object == null) {
			object = new RemoteDeviceRxPdo(mapIndex);
			rxPdoObjects.put(mapIndex, object);
		}
		object.addNode(index, node);
	}

	private void addNodeToSyncManagerPdoObjects(Short mapIndex, Short index, IObjectDictionaryObjectXMLNode node) {
		IRemoteDeviceSyncManagerPdo object = syncManagerPdoObjects.get(mapIndex);
		if (object == null) {
			object = new RemoteDeviceSyncManagerPdo(mapIndex);
			syncManagerPdoObjects.put(mapIndex, object);
		}
		object.addNode(index, node);
	}

	/**
	 * Returns the internal list itself, so callers see later additions, and changes they make
	 * affect this database.
	 */
	@Override
	public List<IObjectDictionaryObjectXMLNode> getCustomObjects() {
		return customObjects;
	}

	@Override
	public List<IObjectDictionaryObjectXMLNode> getStandardObjects() {
		return standardObjects;
	}

	@Override
	public Map<Short, IRemoteDeviceTxPdo> getTxPdoObjects() {
		return txPdoObjects;
	}

	@Override
	public Map<Short, IRemoteDeviceRxPdo> getRxPdoObjects() {
		return rxPdoObjects;
	}

	@Override
	public Map<Short, IRemoteDeviceSyncManagerPdo> getSyncManagerObjects() {
		return syncManagerPdoObjects;
	}

}
