package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

/**
 * Controller DTO
 * Interface specification of an RxPDO structure related with xml parsing
 */
public interface IRemoteDeviceRxPdo extends IRemoteDeviceAbstractPdo {

}
