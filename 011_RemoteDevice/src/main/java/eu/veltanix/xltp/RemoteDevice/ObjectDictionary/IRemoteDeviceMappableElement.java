package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

/**
 * Controller DTO
 * Interface specification for a remote device data container to a data mapping
 * client application to a parameter table
 */
public interface IRemoteDeviceMappableElement {
	public String getDescription();

	public Short getIndex();

	public Byte getSubIndex();

	public Byte getSize();

	/**
	 * Returning a true value we identify the element as read-only (can not be
	 * mapped by a Rx PDO)
	 */
	public boolean isReadOnly();
}
