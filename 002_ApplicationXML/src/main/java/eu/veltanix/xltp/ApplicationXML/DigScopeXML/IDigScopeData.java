package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;
import java.util.List;

public interface IDigScopeData extends Serializable
{
    /**
     * Gets the format value for the digital scope data query to the serial
     * @return string containing information about the format specification of the data
     */
    public String getFormat();

    /**
     * Setter for the format node, i.e. the one containing information regarding the format of the data stored ( or to be stored ) in the file
     * @param format parameter to set the format node to
     */
    public void setFormat(String format);

    /**
     * Getter for the triggers data node interface for the data stored ( and retrieved from file )
     * @return the interface associated to the XML document data
     */
    public IDigScopeDataTrigger getTrigger();

    /**
     * Setter for the triggers data
     * @param trigger is the trigger object received from the digital scope
     */
    public void setTrigger(IDigScopeDataTrigger trigger);

    /**
     * Getter for the channels associated with the configuration used for the measurement ( only used channels are stored in file )
     * @return list of the data channels used for the acquisition
     */
    public List<IDigScopeDataChannel> getChannels();

    /**
     * Setter for the data channels used for acquisition. ( i.e. only channels which are configured for the DAQ are in the file )
     * @param channels are the channels used for the acquisition ( with configured sampling time )
     */
    public void setChannels(List<IDigScopeDataChannel> channels);
}
