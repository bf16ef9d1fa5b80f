package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

/**
 * Interface for the Digital Scope channel configuration node in the Digital Scope Configuration XML document
 */
public interface IDigScopeConfigChannel extends Serializable
{

    /**
     * Getter for Channel index
     *
     * @return index of Channel XML document
     */
    public int getIndex();

    /**
     * Setter of channel index
     *
     * @param index of DigitalScope XML channel
     */
    public void setIndex(int index);

    /**
     * Getter for remote Index value, queried from DAQ
     *
     * @return index value from remote source
     */
    public int getRemoteIndex();

    /**
     * Setter for remote index value, which is shared with DAQ
     *
     * @param remoteIndex value to associate to local Channel index
     */
    public void setRemoteIndex(int remoteIndex);

    /**
     * Getter for sampling time XML document node shared with DAQ
     *
     * @return interface of sampling time node from XML
     */
    public IDigScopeConfigChannelSampleTime getSampleTime();

    /**
     * Setter for value of Sampling time node
     *
     * @param sampleTime, to set to local configuration node
     */
    public void setSampleTime(IDigScopeConfigChannelSampleTime sampleTime);
}
