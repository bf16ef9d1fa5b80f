package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

public interface IDigScopeConfigArm extends Serializable
{
    /**
     * Returns the filler value for the acquisition arm.
     *
     * @return the integer filler value
     */
    public int getFiller();

    /**
     * Setter for filler member
     *
     * @param filler value to set the Filler Member
     */
    public void setFiller(int filler);

    /**
     * Method to get the capture time value for the model
     *
     * @return Capture time for the model
     */
    public float getCapturetime();

    /**
     * Method to set capture time for the model
     *
     * @param capturetime is the new capture time value
     */
    public void setCapturetime(float capturetime);

    /**
     * Method to get the pre trigger time value for the model
     *
     * @return pre trigger time for the model
     */
    public float getPretriggertime();

    /**
     * Method to set the pre trigger time for the model
     *
     * @param pretriggertime is the new pre trigger value
     */
    public void setPretriggertime(float pretriggertime);
}
