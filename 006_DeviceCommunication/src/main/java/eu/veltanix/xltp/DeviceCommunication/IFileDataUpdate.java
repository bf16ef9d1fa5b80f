package eu.veltanix.xltp.DeviceCommunication;

import java.util.List;

/**
 * Callback functions used by FileTransferManager
 * to notify the monitor in GUI
 */
public interface IFileDataUpdate {
	public void SetOperationEnd(boolean statusOk, int errorCode, String resultMessage);
	public void setRemoteFileList(List<IRemoteFile> remoteFileList);
	public void setProgress(int totalWork, int current);
}
