package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

public enum EOscilloscopeConnectionStatus
{
    /**
     * Denotes initialization state of Oscilloscope parameters
     */
    INIT ("Initializing..."),

    /**
     * Unregistered device
     */
    UNREGISTERED ("Unregistered"),

    /**
     * Registered device
     */
    REGISTERED ("Registered"),

    /**
     * Denotes invalid remote ID of the device
     */
    INVALID_REMOTE_ID ("Invalid remote ID"),

    /**
     * Signature of the device Parameter Table is the same as the remote one
     */
    SIGNATURE_OK ("Signature Valid"),

    /**
     * Indicates signature mismatch between the device parameter tables
     */
    SIGNATURE_NOK ("Mismatching local-remote Param Table"),

    /**
     * Connection status with particular device
     */
    CONNECTED ("Connected"),

    /**
     * Disconnected status for the device
     */
    DISCONNECTED ("Disconnected"),

    /**
     * Denotes Parameter Table Mismatch
     */
    PARAM_TABLE_MISMATCH ("Param Table Mismatch"),

    /**
     * Oscilloscope Acquisition state
     */
    READY ("Idle"),

    /**
     * Armed state
     */
    ARMED ("Armed"),

    /**
     * Running state for the DAQ
     */
    RUNNING ("Running"),

    /**
     * Valid acquisition trace received
     */
    VALID ("Valid"),

    /**
     * Acquisition state in which raw data are received
     */
    WAIT_DATA ("Downloading"),

    /**
     * This state is triggered during the download of the DAQ configuration
     */
    WAIT_CONFIG ( "Downloading" );

    /**
     * Description associated to the status of the connection
     */
    private String description;

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return description;
    }

    /**
     * Connection Status Constructor
     * @param description of the current connection
     */
    EOscilloscopeConnectionStatus( String description )
    {
        this.description = description;
    }
}
