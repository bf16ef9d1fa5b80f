package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

/**
 * Controller DTO
 * Interface specification of an TxPdo structure related with xml parsing
 */
public interface IRemoteDeviceTxPdo extends IRemoteDeviceAbstractPdo {

}
