package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.Serializable;

/**
 * This class represents the root element of the digital scope XML ( e.g. it is the base container of the application xml configuration )
 * for both the data and the configuration sections of the XML document
 */
public interface IDigitalScopeRoot extends Serializable
{

    /**
     * Value level for the API definition. Corresponds to the version in the terms of the interaction with triggers
     *
     * @return Integer value for the API level of the model and the associated XML definitions
     */
    public int getApilevel();

    /**
     * Set the XML API level for the XML document
     *
     * @param apilevel API level version for the XMl
     * @see IDigitalScopeRoot#getApilevel() To read the currently associated API level
     */
    public void setApilevel(int apilevel);

    /**
     * Gets the units of time assumed in the digital scope XML document. Time relative measurements and entries are intended in
     * the provided time unit
     *
     * @return string containing the value of the time unit ( e.g. s, ms, us, ns, ps )
     */
    public String getTimeunit();

    /**
     * Sets the measurement unit which will be used to express time measurements in the XMl document
     *
     * @param timeunit representation as a string ( suffix notation e.g. ns for nanoseconds )
     */
    public void setTimeunit(String timeunit);

    /**
     * Returns the configuration section of the Digital Scope XML document
     *
     * @return {@link IDigScopeConfiguration} object containing the configuration section
     */
    public IDigScopeConfiguration getConfiguration();

    /**
     * Sets the ConfigurationSettings XML document mapped into an object
     *
     * @param configuration XML document containing trigger configuration data
     */
    public void setConfiguration(IDigScopeConfiguration configuration);

    /**
     * Returns the Digital Scope data XML associated to the root element
     *
     * @return {@link IDigScopeData} for the data section of the XML definition of the model
     */
    public IDigScopeData getData();

    /**
     * Setter for the Digital Scope raw data. Note that the time values should be normalized to the associated unit time. Regarding data
     * definitions, everything follows the standard of the model
     *
     * @param data digital scope samples acquired
     */
    public void setData(IDigScopeData data);
}
