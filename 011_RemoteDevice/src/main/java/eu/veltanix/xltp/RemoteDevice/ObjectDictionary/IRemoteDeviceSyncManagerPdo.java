package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;

import java.util.List;
import java.util.Map;

/**
 * Controller DTO
 * Interface specification of an SyncManagerPDO structure related with xml
 * parsing
 */
public interface IRemoteDeviceSyncManagerPdo {
	/**
	 * Add a custom xml ObjectDictionaryObject node belonging to this PDO. The
	 * node can be a communication or a mapping object.
	 */
	public void addNode(Short objectIndex, IObjectDictionaryObjectXMLNode node);

	/**
	 * Return the SyncManagerPdo main index
	 */
	public Short getPdoIndex();

	/**
	 * Returns the object dictionary item of this PDO at the given sub index
	 * 
	 * @param subIndex
	 */
	public IObjectDictionaryObjectXMLNode getSyncManObjectBySubIndex(
			byte subIndex);

	public List<IObjectDictionaryObjectXMLNode> getSyncManObjects();

	public Map<Byte, IObjectDictionaryObjectXMLNode> getObjectsMap();
}
