package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

public interface IDigScopeConfigTriggerThreshold extends Serializable
{
    /**
     * Getter for the format of the value
     * @return string containing information about the format ( hexadecimal, binary or decimal )
     */
    public String getFormat();

    /**
     * Setter for the value representation format
     * @param format string that is set for the format
     */
    public void setFormat(String format);

    /**
     * Getter for the string containing trigger threshold value
     * @return string containing trigger threshold value
     */
    public String getValue();

    /**
     * Setter of the value of trigger threshold
     * @param value value of threshold for trigger node
     */
    public void setValue(String value);
}
