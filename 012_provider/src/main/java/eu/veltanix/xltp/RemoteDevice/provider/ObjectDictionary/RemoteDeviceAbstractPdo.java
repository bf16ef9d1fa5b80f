/*
 * Collects the object-dictionary nodes of one PDO and splits them into communication and mapping
 * parameters, keyed by sub-index. Subclasses set the index boundary through getAddressLimit, and
 * addNode routes each node across it. Callers can then look up either part by sub-index, check
 * whether a part is present, or get the mapped entries sorted by object index.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceAbstractPdo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RemoteDeviceAbstractPdo implements IRemoteDeviceAbstractPdo {
	// PDO index
	protected Short pdoIndex;
	// PDO communication param nodes, keyed by sub-index
	private Map<Byte, IObjectDictionaryObjectXMLNode> commPars;
	// PDO mapping param nodes, keyed by sub-index
	private Map<Byte, IObjectDictionaryObjectXMLNode> mappPars;

	public RemoteDeviceAbstractPdo(Short pdoIndex) {
		this.pdoIndex = pdoIndex;
		commPars = new HashMap<Byte, IObjectDictionaryObjectXMLNode>();
		mappPars = new HashMap<Byte, IObjectDictionaryObjectXMLNode>();
	}

	public void addNode(Short index, IObjectDictionaryObjectXMLNode node) {
		// Only the first byte of the sub-index array is read, and a node whose sub-index is
		// already stored replaces the earlier node.
		Byte subIndex = ByteBuffer.wrap(node.getSubIndex()).get();
		// This is a signed short comparison: with a limit of 0x1600, index 0x1400 goes to the
		// communication map and 0x1600 goes to the mapping map.
		if (index.compareTo(getAddressLimit()) < 0) {
			commPars.put(subIndex, node);
		} else {
			mappPars.put(subIndex, node);
		}
	}

	public Short getPdoIndex() {
		return pdoIndex;
	}

	// Indexes below this limit are communication params, the others mapping params
	protected abstract short getAddressLimit();

	// Used to order RPDO and TPDO in ascending order
	protected abstract short getSortingIndex();

	public boolean hasCommPart() {
		return !commPars.keySet().isEmpty();
	}

	public boolean hasMappPart() {
		return !mappPars.keySet().isEmpty();
	}

	public IObjectDictionaryObjectXMLNode getCommParBySubIndex(byte subIndex) {
		return commPars.get(subIndex);
	}

	public IObjectDictionaryObjectXMLNode getMappParBySubIndex(byte subIndex) {
		return mappPars.get(subIndex);
	}

	public List<IObjectDictionaryObjectXMLNode> getMappedObjects() {
		List<IObjectDictionaryObjectXMLNode> result = new ArrayList<IObjectDictionaryObjectXMLNode>();
		for (byte key : mappPars.keySet()) {
			// The sub-index 0 entry is left out, so only entries from sub-index 1 onward are
			// returned.
			if (key == 0x00) {
				continue;
			}
			result.add(mappPars.get(key));
		}
		result.sort(new Comparator<IObjectDictionaryObjectXMLNode>() {
			@Override
			public int compare(IObjectDictionaryObjectXMLNode o1, IObjectDictionaryObjectXMLNode o2) {
				// Index byte arrays compare lexicographically, so {0x1A,0x00} sorts before
				// {0x1A,0x01}. Sub-indexes are not compared, and equal indexes keep the map's
				// iteration order.
				return Arrays.compare(o1.getIndex(), o2.getIndex());
			}
		});
		return result;
	}
}
