package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

import java.util.List;

public interface IOscilloscopeChannelRealData
{
    /**
     * Getter for list of samples read in the channel
     * @return List of {@link IOscilloscopeDataSample}
     */
    public List<IOscilloscopeDataSample> getSamples();

    /**
     * Setter for the samples list
     * @param samples which are read from the file
     */
    public void setSamples( List<IOscilloscopeDataSample> samples );

    /**
     * Add single sample to the channel data
     * @param sample to add to {@link IOscilloscopeChannelRealData}
     */
    public void addSample( IOscilloscopeDataSample sample );
}
