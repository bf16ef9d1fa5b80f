/*
 * Describes one oscilloscope channel as an IAbstractOscilloscope node carrying acquisition and
 * trigger selection flags, naming, array position, trigger settings, sampling times, display
 * scaling and acquired data. Channels can contain further channels, so the model forms a tree of
 * this one type. The trigger threshold is kept both as display text and as a byte array, and
 * several methods convert between the two.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataSample;

import java.util.List;

public interface IOscilloscopeSelectableChannel
	extends IAbstractOscilloscope {
	/**
	 * Children are the same interface as the parent, so any code walking the channels must recurse
	 * through this list to reach every level.
	 */
	public List<IOscilloscopeSelectableChannel>
		getChildrenChannels();	
	public void setChildrenChannels(
			List<IOscilloscopeSelectableChannel> children);
	public boolean getAcquisitionSelected();
	public void setAcquisitionSelected(boolean acquisition);
	public boolean getTriggerSelected();
	public void setTriggerSelected(boolean trigger);
	public int getRemoteIndex();
	public void setRemoteIndex(int index);
	public String getChannelName();
	public void setChannelName(String name);
	public String getDataType();
	public void setDataType(String type);
	public int getArrayIndex();
	public void setArrayIndex(int i);
	public int getArraySize();
	public void setArraySize(int size);
	public void setTriggerType(EOscilloscopeTriggerType triggerType);
	public EOscilloscopeTriggerType getTriggerType();
	public void setTriggerThreshold(String threshold);
	public String getTriggerThreshold();
	/**
	 * The threshold is stored twice, as bytes here and as a String through
	 * setTriggerThreshold(String), so an update to one form may need the other refreshed through
	 * the update methods below.
	 */
	public void setTriggerThresholdValue(byte[] thresholdValue);
	public byte[] getTriggerThresholdValue();
	public void setUnitOfMeasurement(String unitOfMeasurement);
	public String getUnitOfMeasurement();
	public float getSamplingTime();
	public void setSamplingTime(float samplingTime);
	public float getMaxSamplingTime();
	public void setMaxSamplingTime(float maxSamplingTime);
	/**
	 * NumberFormatException and ArithmeticException are unchecked, so this throws clause only
	 * documents them; the compiler does not make callers catch them.
	 */
	public void updateTriggerThresholdDisplay()
		throws NumberFormatException, ArithmeticException;
	/**
	 * Samples arrive as one String together with a separate list of IDigScopeDataSample entries,
	 * and the result is read back through getAcquisitionData.
	 */
	public void addAcquisitionSamples(String samples,
			List<IDigScopeDataSample> timestamps);
	public IOscilloscopeChannelRealData getAcquisitionData();
	public void setAcquisitionData(IOscilloscopeChannelRealData newValue);
	public boolean isTriggerSelectable();
	public byte[] getTraceColor();
	public void setTraceColor(byte[] traceColor);
	public void updateTriggerThresholdValue(String triggerThresholdDisplay)
		throws NumberFormatException, ArithmeticException;
	public String getChannelDescription();
	public void setChannelDescription(String channelDescription);
	public String getChannelFullName();
	public void setChannelFullName(String channelFullName);	
	void setDisplayIndex(int displayIndex);
	public int getDisplayIndex();
	public void setTraceVisible(boolean traceVisible);
	public boolean getTraceVisible();
	double getChannelVerticalOffset();
	void setChannelVerticalOffset(double channelVerticalOffset);
	public double getChannelVerticalMagnitude();
	void setChannelVerticalMagnitude(double channelVerticalMagnitude);
	public double getChannelHorizontalOffset();
	void setChannelHorizontalOffset(double channelHorizontalOffset);
	public double getChannelHorizontalMagnitude();
	void setChannelHorizontalMagnitude(double channelHorizontalMagnitude);
	/**
	 * Returns the binary form of a threshold given as display text and declares the same two
	 * unchecked exceptions as the update methods, so bad text can end in either one.
	 */
	public byte[] convertTriggerThresholdValueToBinaryFormat(
			String triggerThresholdDisplay)
					throws NumberFormatException, ArithmeticException;
	/**
	 * This overload takes the byte form, while the String overload above takes display text; the
	 * argument's compile-time type chooses between them.
	 */
	public void setTriggerThreshold(byte[] thresholdValue);
	public String getDataFormat();
	public void setDataFormat(String dataFormat);
}
