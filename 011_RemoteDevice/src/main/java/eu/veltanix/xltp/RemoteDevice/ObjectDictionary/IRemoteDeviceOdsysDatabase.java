package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;

import java.util.List;
import java.util.Map;

/**
 * Controller DTO
 */
public interface IRemoteDeviceOdsysDatabase {

	/**
	 * Handles pre processing operations on the data to be added to the
	 * database.
	 */
	public void addItemToDataBase(IObjectDictionaryObjectXMLNode newItem);

	/**
	 * Return a list of standard objects
	 */
	public List<IObjectDictionaryObjectXMLNode> getStandardObjects();

	/**
	 * Returns a map of IRemoteDeviceTxPdo objects
	 */
	public Map<Short, IRemoteDeviceTxPdo> getTxPdoObjects();

	/**
	 * Returns a map of IRemoteDeviceRxPdo objects
	 */
	public Map<Short, IRemoteDeviceRxPdo> getRxPdoObjects();

	/**
	 * Returns a map of IRemoteDeviceSyncManagerPdo objects
	 */
	public Map<Short, IRemoteDeviceSyncManagerPdo> getSyncManagerObjects();

	/**
	 * Returns a list of custom objects
	 */
	public List<IObjectDictionaryObjectXMLNode> getCustomObjects();

}
