package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;

import java.util.Map;

/**
 * Controller DTO
 * Interface specification an element of type Standard Object in the odsys file
 */
public interface IRemoteDeviceStandardObject {
	/**
	 * Add a custom xml ObjectDictionaryObject node belonging to this Standard
	 * object
	 */
	public void addNode(Short objectIndex, IObjectDictionaryObjectXMLNode node);

	/**
	 * Returns the index number of the standard object
	 */
	public Short getIndex();

	/**
	 * returns the object dictionary XML nodes as a map of subIndex/node
	 * couples.
	 */
	public Map<Byte, IObjectDictionaryObjectXMLNode> getNodesMap();
}
