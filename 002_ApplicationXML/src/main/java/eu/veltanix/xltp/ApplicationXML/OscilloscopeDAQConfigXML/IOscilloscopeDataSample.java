package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Data sample going to be associated to an Oscilloscope trace.
 */
public interface IOscilloscopeDataSample
{
    /**
     * Getter of the time data associated to a sample
     * @return the time parameter associated to the sample, in the form of {@link Number}
     */
    public Number getTime();

    /**
     * Setter for the time associated to a particular sample
     * @param time of collection
     */
    public void setTime( Number time );

    /**
     * Getter for the value associated to a particular sample
     * @return the value field for the data sample
     */
    public Number getValue();

    /**
     * Setter for the value field of a data sample
     * @param value associated
     */
    public void setValue( Number value );
    
    
}
