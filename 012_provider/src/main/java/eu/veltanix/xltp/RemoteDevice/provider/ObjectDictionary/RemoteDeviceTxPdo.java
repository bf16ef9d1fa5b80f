package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceTxPdo;

public class RemoteDeviceTxPdo extends RemoteDeviceAbstractPdo implements IRemoteDeviceTxPdo {

	
	
	
	/**
	 * Instantiates a new remote device Tx PDO.
	 *
	 * @param index
	 *            the index
	 */
	public RemoteDeviceTxPdo(Short index) {
		super(index);
	}

	

	/**
	 * Gets the address limit of the Tx PDOs.
	 * 
	 * @return the address limit
	 */
	@Override
	protected short getAddressLimit() {
		return 0x1a00;
	}

	@Override
	protected short getSortingIndex() {
		// Tx PDOs are offset by 0x1000 in the sorting order
		return (short) (this.pdoIndex + 0x1000);
	}

	
}
