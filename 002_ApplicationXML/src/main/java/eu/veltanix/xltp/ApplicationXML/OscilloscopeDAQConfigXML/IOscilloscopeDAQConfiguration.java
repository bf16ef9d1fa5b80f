package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Acquisition configuration of the Oscilloscope
 */
public interface IOscilloscopeDAQConfiguration extends IAbstractOscilloscope
{
    /**
     * Setter for the pre trigger time of the acquisition
     * @param preTriggerTime new pre trigger time
     */
    public void setPreTriggerTime( float preTriggerTime );

    /**
     * Setter for the capture time of the acquisition
     * @param captureTime new capture time
     */
    public void setCaptureTime( float captureTime );

    /**
     * Setter for the maximum capture time
     * @param maxCaptureTime new maximum capture time
     */
    public void setMaxCaptureTime( float maxCaptureTime );

    /**
     * Setter for the time base used for sampling
     * @param timeBase new time base
     */
    public void setTimeBase( float timeBase );

    /**
     * Setter for the maximum number of channels
     * @param maxChannels new maximum number of channels
     */
    public void setMaxChannels( int maxChannels );

    /**
     * Setter for the base sample size
     * @param baseSampleSize new base sample size
     */
    public void setBaseSampleSize ( int baseSampleSize );

    /**
     * Setter for the buffer size
     * @param bufferSize new buffer size
     */
    public void setBufferSize( int bufferSize );

    /**
     * Setter for the maximum number of trigger parameters associated to the acquinfo structure
     * @param maxTriggers new maximum number of triggers
     */
    public void setMaxTriggers( int maxTriggers );

    /**
     * Setter for the trigger time
     * @param triggerTime new trigger time
     */
    public void setTriggerTime( float triggerTime );

    /**
     * Setter for the trigger policy assigned to the channel
     * @param triggerPolicy for the oscilloscope's channel
     */
    public void setTriggerPolicy( EOscilloscopeTriggerPolicy triggerPolicy );

    /**
     * Getter for the oscilloscope's trigger time value
     * @return {@link Float} value representing the length of trigger
     */
    public float getTriggerTime();

    /**
     * Gets the required pre trigger time for the plot acquisition.
     * Time refers to the time before the actual trigger event for which samples to be acquired prior to the event are considered
     * <br/>
     * @return a {@link Float} value representing the pretrigger time for acquisition
     *
     */
    public float getPreTriggerTime();

    /**
     * Oscilloscope time acquisition window
     * @return {@link Float} value representing the amount of time during which samples are acquired
     */
    public float getCaptureTime();

    /**
     * Getter for the {@link EOscilloscopeTriggerPolicy} assigned to the current configuration of the channel
     * @return enumeration of triggering policy assigned for the acquisition mode
     */
    public EOscilloscopeTriggerPolicy getTriggerPolicy();

    /**
     * Getter for the maximum number of channels of the oscilloscope configuration
     * @return integer value representing the maximum number of channels
     */
    public int getMaxChannels();

    /**
     * Getter for the maximum number of triggers associated to the oscilloscope configuration parameter
     * @return integer value representing the maximum number of triggers associated to the configuration parameter
     */
    public int getMaxTriggers();

    /**
     * Getter for the maximum capture time configured for the device
     * @return {@link Float} value representing the maximum capture time for the oscilloscope device of this configuration
     */
    public float getMaxCaptureTime();

    /**
     * Time base used for sampling the data acquired by the line of the model
     *
     * @return timing base used for samples
     */
    public float getTimeBase();

    /**
     * Getter for the base sample size of the acquisition
     *
     * @return value representing the base sample size
     */
    public int getBaseSampleSize();

    /**
     * Getter for the buffer size
     * @return the buffer size
     */
    public int getBufferSize();

}
