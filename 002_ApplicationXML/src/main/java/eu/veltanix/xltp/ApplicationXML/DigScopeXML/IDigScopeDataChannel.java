package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;
import java.util.List;

public interface IDigScopeDataChannel extends Serializable
{

    /**
     * Gets the value for the index associated with the channel value. Corresponds to the channel value used for the acquisition
     *
     * @return integer value corresponding to the index associated with the channel
     */
    public int getIdx();

    /**
     * Sets the parameter index for the current channel model on the digital scope
     *
     * @param idx is the index associated to the channel ( used to identify and sort the various channels )
     */
    public void setIdx(int idx);

    /**
     * Gets the list of samples stored for the selected channel
     *
     * @return list of the samples acquired during signal acquisition for the associated trigger
     */
    public List<IDigScopeDataSample> getSamples();

    /**
     * Sets the list of samples acquired during the digital scope run
     *
     * @param samples list of samples acquired during a single acquisition
     */
    public void setSamples(List<IDigScopeDataSample> samples);
}
