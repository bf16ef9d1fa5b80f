package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

public interface IDigScopeConfigChannelSampleTime extends Serializable
{
    /**
     * Getter for sampling time, retrieving sampling time for single channel
     *
     * @return Time value for single Sampling in seconds
     */
    public float getTime();

    /**
     * Setter for sampling time, setting interval
     *
     * @param time value to set for sampling
     */
    public void setTime(float time);
}
