package eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML;

import java.util.List;

public interface IAlarmHistoryRootXMLNode {

	/**
	 * @return the events
	 */
	public List<IAlarmHistoryEntryXMLNode> getEvents();

	/**
	 * @param events the events to set
	 */
	public void setEvents(List<IAlarmHistoryEntryXMLNode> events);

}
