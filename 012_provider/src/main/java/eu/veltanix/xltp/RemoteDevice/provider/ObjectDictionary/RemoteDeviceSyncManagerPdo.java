/*
 * Holds the entries of one sync-manager PDO, keyed by sub-index byte. RemoteDeviceOdsysDatabase
 * creates one per PDO number and feeds it nodes through addNode. Readers can fetch a single entry
 * by sub-index, get the entries sorted and without sub-index 0, or take the raw map.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceSyncManagerPdo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDeviceSyncManagerPdo implements IRemoteDeviceSyncManagerPdo {

	protected Short pdoIndex;

	private Map<Byte, IObjectDictionaryObjectXMLNode> syncManagerPars;

	public RemoteDeviceSyncManagerPdo(Short pdoIndex) {
		this.pdoIndex = pdoIndex;
		this.syncManagerPars = new HashMap<>();
	}

	@Override
	public void addNode(Short index, IObjectDictionaryObjectXMLNode node) {
		Byte subIndex = ByteBuffer.wrap(node.getSubIndex()).get();
		// Nodes whose index is 0x1C30 or above are ignored; a later node with the same sub-index
		// replaces the earlier one.
		if (index.compareTo((short) getAddressLimit()) < 0) {
			syncManagerPars.put(subIndex, node);
		}
	}

	private short getAddressLimit() {
		return 0x1C30;
	}

	@Override
	public Short getPdoIndex() {
		return pdoIndex;
	}

	/**
	 * Allow to obtain the IObjectDictionaryObjectXMLNode which has the specified
	 * SubIndex.
	 *
	 * @param subIndex the sub-index of the searched node.
	 * 
	 * @return null if the method does not find the searched node.
	 */
	@Override
	public IObjectDictionaryObjectXMLNode getSyncManObjectBySubIndex(byte subIndex) {
		// The byte argument is boxed to Byte, which matches the map's key type.
		return syncManagerPars.get(subIndex);
	}

	@Override
	public List<IObjectDictionaryObjectXMLNode> getSyncManObjects() {
		List<IObjectDictionaryObjectXMLNode> result = new ArrayList<>();
		for (byte key : syncManagerPars.keySet()) {
			// Sub-index 0 is left out of this list but stays in the map, still reachable through
			// getSyncManObjectBySubIndex((byte) 0) or getObjectsMap.
			if (key != 0) {
				result.add(syncManagerPars.get(key));
			}
		}
		result.sort(new Comparator<IObjectDictionaryObjectXMLNode>() {
			@Override
			public int compare(IObjectDictionaryObjectXMLNode o1, IObjectDictionaryObjectXMLNode o2) {
				// Arrays.compare orders the index bytes lexicographically as signed values. Nodes
				// with equal index bytes compare equal and, since List.sort is stable, keep the
				// map's iteration order.
				return Arrays.compare(o1.getIndex(), o2.getIndex());
			}
		});
		return result;
	}

	/**
	 * Returns the internal map, including the sub-index 0 entry.
	 */
	public Map<Byte, IObjectDictionaryObjectXMLNode> getObjectsMap() {
		return syncManagerPars;
	}


}
