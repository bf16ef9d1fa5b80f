package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;

import java.util.List;

/**
 * Interface specification of an abstract PDO structure related with xml parsing
 */
public interface IRemoteDeviceAbstractPdo {
	/**
	 * Add a custom xml ObjectDictionaryObject node belonging to this PDO. The
	 * node can be a communication or a mapping object.
	 */
	public void addNode(Short objectIndex, IObjectDictionaryObjectXMLNode node);

	/**
	 * Return the PDO main index
	 */
	public Short getPdoIndex();

	/**
	 * Returns a flag to verify the presence of the communication part of the
	 * PDO
	 */
	public boolean hasCommPart();

	/**
	 * Returns a flag to verify the presence of the mapping part of the PDO
	 */
	public boolean hasMappPart();

	public IObjectDictionaryObjectXMLNode getCommParBySubIndex(byte subIndex);

	public IObjectDictionaryObjectXMLNode getMappParBySubIndex(byte subIndex);

	/**
	 * Utility function: return a list of custom object dictionary items mapped
	 * in this PDO
	 */
	public List<IObjectDictionaryObjectXMLNode> getMappedObjects();
}
