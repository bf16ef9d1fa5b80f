package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

public interface IDigScopeDataTrigger extends Serializable
{

    /**
     * Getter for the value of the time associated to the trigger event
     *
     * @return Float value corresponding to the trigger event activation
     */
    public float getTime();

    /**
     * Setter for the value of the time for the trigger model
     *
     * @param time is the float value to set to the trigger time parameter
     */
    public void setTime(float time);
}
