package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the daq card information for the configured oscilloscope model
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "daqConfiguration", propOrder = { "triggerPolicy", "triggerTime", "preTriggerTime", "captureTime", "maxCaptureTime",
		"maxChannels", "maxTriggers", "timeBase", "baseSampleSize", "bufferSize"}, factoryClass = ObjectFactory.class, factoryMethod = "createIOscilloscopeDAQConfiguration")
public class OscilloscopeDAQConfiguration extends AbstractOscilloscope implements IOscilloscopeDAQConfiguration {

	/**
	 * The trigger policy ({@link EOscilloscopeTriggerPolicy})
	 */
	private EOscilloscopeTriggerPolicy triggerPolicy;

	/**
	 * The number of maximum channel for this model
	 */
	private int maxChannels;

	/**
	 * The number of maximum triggers for this model
	 */
	private int maxTriggers;

	/**
	 * The trigger time position
	 */
	private float triggerTime;

	/**
	 * The pre-trigger time
	 */
	private float preTriggerTime;

	/**
	 * The capture time
	 */
	private float captureTime;

	/**
	 * The maximum capture time
	 */
	private float maxCaptureTime;

	/**
	 * The time measure of a base sample
	 */
	private float timeBase;

	/**
	 * Number of point corresponding to a base sample
	 */
	private int baseSampleSize;

	/**
	 * Number of base samples that will be kept in the buffer
	 */
	private int bufferSize;
	

	/**
	 * OscilloscopeDAQConfiguration constructor
	 */
	public OscilloscopeDAQConfiguration() {
		this.triggerPolicy = EOscilloscopeTriggerPolicy.ALWAYS;
		this.maxTriggers = 0;
		this.maxChannels = 0;
	}
	
	/**
	 * OscilloscopeDAQConfiguration copy constructor
	 */
	public OscilloscopeDAQConfiguration(IOscilloscopeDAQConfiguration daqConfiguration) {
		this.triggerPolicy = daqConfiguration.getTriggerPolicy();
		this.maxChannels = daqConfiguration.getMaxChannels();
		this.maxTriggers = daqConfiguration.getMaxTriggers();
		this.triggerTime = daqConfiguration.getTriggerTime();
		this.preTriggerTime = daqConfiguration.getPreTriggerTime();
		this.captureTime = daqConfiguration.getCaptureTime();
		this.maxCaptureTime = daqConfiguration.getMaxCaptureTime();
		this.timeBase = daqConfiguration.getTimeBase();
		this.baseSampleSize = daqConfiguration.getBaseSampleSize();
		this.bufferSize = daqConfiguration.getBufferSize();
	}
	

	/**
	 * Set the pre-trigger time for this model
	 * 
	 * @param value
	 */
	public void setPreTriggerTime(float value) {
		float oldValue = getPreTriggerTime();
		this.preTriggerTime = value;
		this.pcs.firePropertyChange("preTriggerTime", oldValue, value);
	}

	public void setCaptureTime(float value) {
		float oldValue = getCaptureTime();
		this.captureTime = value;
		this.pcs.firePropertyChange("captureTime", oldValue, value);
	}

	public void setMaxCaptureTime(float value) {
		float oldValue = getMaxCaptureTime();
		this.maxCaptureTime = value;
		this.pcs.firePropertyChange("maxCaptureTime", oldValue, value);
	}

	/**
	 * Set the time base for this model
	 * 
	 * @param timeBase Time measure of a base sample
	 */
	public void setTimeBase(float timeBase) {
		float oldValue = getTimeBase();
		this.timeBase = timeBase;
		this.pcs.firePropertyChange("timeBase", oldValue, timeBase);
	}

	/**
	 * Set the dimension (in data points) of one base sample
	 * 
	 * @param baseSampleSize
	 *            The dimension (in data points) of one base sample
	 */
	public void setBaseSampleSize(int baseSampleSize) {
		int oldValue = getBaseSampleSize();
		this.baseSampleSize = baseSampleSize;
		this.pcs.firePropertyChange("baseSampleSize", oldValue, baseSampleSize);
	}

	/**
	 * Set the capacity of the buffer (in number of base samples)
	 * 
	 * @param bufferSize
	 *            The capacity of the buffer (in number of base samples)
	 */
	public void setBufferSize(int bufferSize) {
		int oldValue = getBufferSize();
		this.bufferSize = bufferSize;
		this.pcs.firePropertyChange("bufferSize", oldValue, bufferSize);
	}

	/**
	 * Sets the maximum number of channels for this oscilloscope type
	 *
	 * @param maxChannels
	 */
	public void setMaxChannels(int maxChannels) {
		int oldValue = getMaxChannels();
		this.maxChannels = maxChannels;
		this.pcs.firePropertyChange("maxChannels", oldValue, maxChannels);
	}

	/**
	 * Sets the maximum number of triggers for this oscilloscope type
	 *
	 * @param maxTriggers
	 */
	public void setMaxTriggers(int maxTriggers) {
		int oldValue = getMaxTriggers();
		this.maxTriggers = maxTriggers;
		this.pcs.firePropertyChange("maxTriggers", oldValue, maxTriggers);
	}

	/**
	 * Sets the trigger time position, without notifying listeners
	 *
	 * @param time
	 */
	public void setTriggerTime(float time) {
		this.triggerTime = time;
	}

	public void setTriggerPolicy(EOscilloscopeTriggerPolicy value) {
		EOscilloscopeTriggerPolicy oldValue = getTriggerPolicy();
		this.triggerPolicy = value;
		this.pcs.firePropertyChange("triggerPolicy", oldValue, value);
	}


	/* *************** *
	 * GETTER SECTIONS *
	 * *************** */

	@XmlElement
	@Override
	public float getTriggerTime() {
		return this.triggerTime;
	}

	@XmlElement
	@Override
	public float getPreTriggerTime() {
		return this.preTriggerTime;
	}

	@XmlElement
	@Override
	public float getCaptureTime() {
		return this.captureTime;
	}

	@XmlElement(type=EOscilloscopeTriggerPolicy.class)
	@Override
	public EOscilloscopeTriggerPolicy getTriggerPolicy() {
		return this.triggerPolicy;
	}

	@XmlElement
	@Override
	public int getMaxChannels() {
		return this.maxChannels;
	}

	@XmlElement
	@Override
	public int getMaxTriggers() {
		return this.maxTriggers;
	}

	@XmlElement
	@Override
	public float getMaxCaptureTime() {
		return maxCaptureTime;
	}

	@XmlElement
	@Override
	public float getTimeBase() {
		return timeBase;
	}

	@XmlElement
	@Override
	public int getBaseSampleSize() {
		return baseSampleSize;
	}

	@XmlElement
	@Override
	public int getBufferSize() {
		return bufferSize;
	}



}
