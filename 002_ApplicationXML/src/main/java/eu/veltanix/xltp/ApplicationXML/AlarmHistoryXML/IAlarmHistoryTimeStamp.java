package eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML;

public interface IAlarmHistoryTimeStamp {

	
	/**
	 * @return the timeStamp value 
	 */
	public long getValue();

	/**
	 * 
	 * @param timeStamp the readable value to be set
	 */
	public void setValue(long timeStamp);
	
	/**
	 * @return the unit with which original timestamp 
	 * 			value has been formated 
	 */
	public String getUnit();

	/**
	 * @param unit the String represented unit
	 */
	public void setUnit(String unit);

}
