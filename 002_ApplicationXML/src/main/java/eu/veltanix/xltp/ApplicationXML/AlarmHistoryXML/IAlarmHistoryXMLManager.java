/*
 * Declares conversion of an alarm history root node to an InputStream and back again.
 */
package eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML;

import java.io.InputStream;

public interface IAlarmHistoryXMLManager {
	
	public InputStream marshallAlarmHistoryToStream(IAlarmHistoryRootXMLNode iAlarmHistoryRootXMLNode);

	public IAlarmHistoryRootXMLNode unmarshallAlarmHistoryFromStream(InputStream inputStream);
}
