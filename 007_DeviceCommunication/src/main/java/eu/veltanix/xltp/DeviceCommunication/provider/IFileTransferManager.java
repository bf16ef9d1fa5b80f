package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IFileDataUpdate;

/**
 * FileTransferManager shall be used as listener and coordinator for the data exchanges when long exchange, i.e. bigger
 * than the ones allowed by file exchange, or datapoint update, are performed
 *
 */
public interface IFileTransferManager {

	/**
	 * @return the requester of the data exchange
	 */
	IFileDataUpdate getRequester();

	/**
	 * Notifies the end of the data exchange operation.
	 */
	void notifyOperationEnd();

}
