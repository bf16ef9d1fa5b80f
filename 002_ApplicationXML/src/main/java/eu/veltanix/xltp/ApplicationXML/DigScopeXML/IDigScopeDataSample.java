package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

public interface IDigScopeDataSample extends Serializable
{

    /**
     * Getter for the time set on the digital scope
     *
     * @return Float representing the time value set for the associated value retrieved from the Digital Scope
     */
    public float getTime();

    /**
     * Setter for the time value
     *
     * @param time value set on the digital scope
     */
    public void setTime(float time);

    /**
     * Getter for the raw value acquired from the digital scope ( represented as array of bytes )
     *
     * @return array of bytes concerning the message received from the digital scope
     */
    public byte[] getValue();

    /**
     * Setter for the value of the sample acquired ( identified by the time )
     *
     * @param value represents the sample acquired from digital scope
     */
    public void setValue(byte[] value);
}
