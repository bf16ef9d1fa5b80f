package eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML;

import java.util.List;

public interface IAlarmHistoryEntryXMLNode {

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @param name the name to set
	 */
	public void setName(String name);

	/**
	 * @return the severity
	 */
	public String getSeverity();

	/**
	 * @param severity the severity to set
	 */
	public void setSeverity(String severity);

	/**
	 * @return the description
	 */
	public String getDescription();

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description);

	/**
	 * @return the snapshots
	 */
	public List<IAlarmHistorySnapshotXMLNode> getSnapshots();

	/**
	 * @param snapshots the snapshots to set
	 */
	public void setSnapshots(List<IAlarmHistorySnapshotXMLNode> snapshots);
	
	/**
	 * @return the internal reference to the IAlarmHistoryTimeStamp  
	 */
	public IAlarmHistoryTimeStamp getTimeStamp();

	
	/**
	 * @param timeStamp : the IAlarmHistoryTimeStamp to set 
	 */
	public void setTimeStamp(IAlarmHistoryTimeStamp timeStamp);

}
