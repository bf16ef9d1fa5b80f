/*
 * Returns a device's alarm history as an XML input stream, keyed by remote device bytes.
 */
package eu.veltanix.xltp.DeviceCommunication;

import java.io.InputStream;

public interface IAlarmHistoryService {
	public InputStream getXmlAlarmHistory(byte[] remoteDevice);
}
