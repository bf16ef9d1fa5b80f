/*
 * Rx PDO variant of the abstract PDO base, supplying an address limit of 0x1600 and its own PDO
 * number as the sort key.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceRxPdo;

public class RemoteDeviceRxPdo extends RemoteDeviceAbstractPdo implements IRemoteDeviceRxPdo {

	public RemoteDeviceRxPdo(Short pdoIndex) {
		super(pdoIndex);
	}

	@Override
	protected short getAddressLimit() {
		return (short) 0x1600;
	}

	@Override
	protected short getSortingIndex() {
		return pdoIndex;
	}

}
