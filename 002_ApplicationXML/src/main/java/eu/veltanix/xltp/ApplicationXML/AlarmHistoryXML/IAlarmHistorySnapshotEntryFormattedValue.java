package eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML;

public interface IAlarmHistorySnapshotEntryFormattedValue {
	/**
	 * @return the format
	 */
	public String getFormat();

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format);

	/**
	 * @return the value
	 */
	public String getValue();

	/**
	 * @param value the value to set
	 */
	public void setValue(String value);

}
