package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;
import java.util.List;

public interface IDigScopeConfiguration extends Serializable
{

    /**
     * Gets the value of the parameter set used to configure the digital scope acquisition
     * @return String representation of the parameter set
     * @see IDigScopeConfiguration#setParameterSet(String) for modify the parameter set
     */
    public String getParameterSet();

    /**
     * Setter for the parameter set of triggers for the acquisition via digital scope
     * @param parameterSet string representation of the parameter set
     */
    public void setParameterSet(String parameterSet);

    /**
     * Getter for the serializable arm trigger model
     * @return serializable interface of the arm trigger model
     */
    public IDigScopeConfigArm getArm();

    /**
     * Setter for the arm trigger
     * @param arm serializable interface of the arm trigger model
     */
    public void setArm(IDigScopeConfigArm arm);

    /**
     * Returns the list of triggers used for the acquisition ( each trigger is associated with a single channel for triggering in IDigScopeConfigTrigger#getRemoteIndex())
     * @return list of serializable interfaces of the triggers model for acquisition
     */
    public List<IDigScopeConfigTrigger> getTriggers();

    /**
     * Setter for the list of triggers which are used for the acquisition
     * @param triggers list of triggers for acquisition ( each one associated to a single channel )
     */
    public void setTriggers(List<IDigScopeConfigTrigger> triggers);

    /**
     * Getter for the channels associated to the digital scope acquisition mode
     * @return list of channels associated to the digital scope acquisition
     */
    public List<IDigScopeConfigChannel> getChannels();

    /**
     * Setter for the list of channels used for the acquisition
     * @param channels list of channels used for DAQ
     */
    public void setChannels(List<IDigScopeConfigChannel> channels);

}
