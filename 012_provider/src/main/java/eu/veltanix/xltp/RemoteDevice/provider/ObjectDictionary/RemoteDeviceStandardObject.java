/*
 * Groups object-dictionary nodes by their sub-index byte. addNode records the index and stores
 * each node, and the getters expose both.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceStandardObject;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RemoteDeviceStandardObject implements IRemoteDeviceStandardObject {

	private Map<Byte, IObjectDictionaryObjectXMLNode> nodesMap;

	private Short index;

	public RemoteDeviceStandardObject() {
		nodesMap = new HashMap<>();
	}

	public void addNode(Short index, IObjectDictionaryObjectXMLNode node) {
		// Each call overwrites the stored index, so it reflects the last node added; getIndex
		// returns null before any addNode.
		this.index = index;
		// Only the first sub-index byte serves as the key, so a repeated sub-index replaces the
		// earlier node.
		Byte subIndex = ByteBuffer.wrap(node.getSubIndex()).get();
		nodesMap.put(subIndex, node);
	}

	@Override
	public Short getIndex() {
		return index;
	}
	
	@Override
	public Map<Byte, IObjectDictionaryObjectXMLNode> getNodesMap() {
		return nodesMap;
	}

}
