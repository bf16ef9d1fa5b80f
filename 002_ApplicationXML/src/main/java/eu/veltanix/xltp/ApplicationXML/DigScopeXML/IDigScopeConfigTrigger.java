package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

public interface IDigScopeConfigTrigger extends Serializable
{

    /**
     * Gets the value for the index associated with the trigger used in the scope
     *
     * @return Integer value of the index.
     * @see IDigScopeConfigTrigger#setIdx(int) for how to set the index
     */
    public int getIdx();

    /**
     * Sets the value for the index associated with the trigger used in the scope
     *
     * @param idx index associated to the trigger used in the scope
     */
    public void setIdx(int idx);

    /**
     * Gets the value for the remote index for the trigger. This information is sometimes needed in communication channels where it is
     * needed to refer to the channel of communication for trigger definitions
     *
     * @return Integer value for the remote index of the trigger
     */
    public int getRemoteIndex();

    /**
     * Sets the value of the remote index for identifying the triggers in a communication channel
     * @param remoteIndex to be set for the trigger identification on the remote channel of communication
     */
    public void setRemoteIndex(int remoteIndex);

    /**
     * Getter for the trigger type ( rising or falling trigger ) on the model
     * @return Integer value of the trigger type
     */
    public int getType();

    /**
     * Setter for the int which defines the trigger type
     * @param type encoded trigger type
     */
    public void setType( int type );

    /**
     * Getter for the trigger threshold configuration data for the model
     * @return reference to the threshold value configuration of the trigger
     */
    public IDigScopeConfigTriggerThreshold getThreshold();

    /**
     * Setter for associating the trigger model to the trigger threshold configuration data
     * @param threshold reference
     */
    public void setThreshold(IDigScopeConfigTriggerThreshold threshold);
}
