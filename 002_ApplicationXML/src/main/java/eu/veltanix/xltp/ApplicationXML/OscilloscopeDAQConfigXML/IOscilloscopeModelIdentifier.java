package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

import java.time.ZonedDateTime;

/**
 * Identifier for the Oscilloscope Configuration Model
 */
public interface IOscilloscopeModelIdentifier extends IAbstractOscilloscope
{

    /**
     * Setter for the name to be associated for the Model Identifier
     * @param configurationName is the name of the model identifier of the id itself
     */
    public void setConfigurationName( String configurationName );

    /**
     * Setter for the param table id associated with the Model Identifier
     * @param paramTableIdentifier identifier of the param table
     */
    public void setParamTableIdentifier(String paramTableIdentifier );

    /**
     * Setter method for the timestamp of acquisition
     * @param acquisitionTime is the timestamp representing the time of acquisition of samples contained in the Oscilloscope configuration node
     */
    public void setAcquisitionTime(ZonedDateTime acquisitionTime);

    /**
     * Setter for the date-time representing the timestamp of the configuration save operation
     * @param configSaveTime is the timestamp representing the save operation of the oscilloscope configuration
     */
    public void setConfigSaveTime( ZonedDateTime configSaveTime);

    /**
     * Setter for the configuration hash, verification table for cross-checking correctness and provenance
     * of the oscilloscope configuration acquired
     * @param configurationHash verification hash for the oscilloscope configuration
     */
    public void setConfigurationHash( String configurationHash );

    /**
     * Getter for the name associated with the model identifier
     * @return name of the identifier component
     */
    public String getConfigurationName();

    /**
     * Getter for the param table id associated with the Model Identifier
     * @return identifier of the param table
     */
    public String getParamTableIdentifier();

    /**
     * Getter for the acquisition time of the oscilloscope data
     * @return acquisition time
     */
    public ZonedDateTime getAcquisitionTime();

    /**
     * Getter for the Configuration save time for the oscilloscope module
     * @return time of Model Identifier acquisition
     */
    public ZonedDateTime getConfigSaveTime();

    /**
     * Getter for the oscilloscope ModelIdentifier hash value of the associated configuration
     * @return the ModelIdentifier hash value
     */
    public String getConfigurationHash();

    /**
     * Setter for the file to be associated with the model identifier of the device
     * @param fileName is a string containing the name of the file matching the Oscilloscope Configuration Parameters
     */
    public void setFileName( String fileName );

    /**
     * Getter for the Filename of the model. This is useful to reference the actual configuration table in file storage
     * @return the string containing that represents the file name associated with the particular model
     */
    public String getFileName();
}
