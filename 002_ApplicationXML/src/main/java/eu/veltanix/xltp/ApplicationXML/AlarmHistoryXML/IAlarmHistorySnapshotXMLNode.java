package eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML;

public interface IAlarmHistorySnapshotXMLNode {

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @param name the name to set
	 */
	public void setName(String name);

	/**
	 * @return the description
	 */
	public String getDescription();

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description);

	/**
	 * @return the um
	 */
	public String getUm();

	/**
	 * @param um the um to set
	 */
	public void setUm(String um);

	/**
	 * @return the type
	 */
	public String getType();

	/**
	 * @param type the type to set
	 */
	public void setType(String type);

	/**
	 * @return the formattedValue object
	 */
	public IAlarmHistorySnapshotEntryFormattedValue getFormattedValue();

	/**
	 * @param formattedValue the formattedValue to set
	 */
	public void setFormattedValue(
			IAlarmHistorySnapshotEntryFormattedValue formattedValue);

	/**
	 * @return the rawValue
	 */
	public String getRawValue();

	/**
	 * @param rawValue the rawValue to set
	 */
	public void setRawValue(String rawValue);

}
