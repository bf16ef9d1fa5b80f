package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Enumeration for the matching levels of configuration of the Oscilloscope
 */
public enum EConfigMatchingLevel
{
    /**
     * Cross-checks phase where both remote and local configurations are empty
     */
    CROSSCHECK_BOTH_EMPTY(0),

    /**
     * Cross-checks configurations for DAQ and a locally empty configuration has been found
     */
    CROSSCHECK_LOCAL_EMPTY(1),

    /**
     * Cross-checks of configuration parameters, with understanding that on the remote endpoint there is no configuration
     * for the model. In this case the configuration parameters which are defined locally are uploaded to the remote
     */
    CROSSCHECK_REMOTE_EMPTY(2),

    /**
     * Cross-checks of configuration parameters that reveals a mismatch between the local and remote data
     */
    CROSSCHECK_MISMATCH(4),

    CROSSCHECK_FULL_MATCH(8),

    /**
     * Matching level for configuration parameters which are empty ( e.g. configurations with no elements which are
     * valid values of the data of the configuration for DAQ
     */
    SINGLE_EMPTY(16),

    /**
     * Matching level for initialized parameters for the DAQ configuration
     */
    SINGLE_INITIALIZED(32),

    /**
     * Matching level for triggers
     */
    TRIGGER_ERROR(64),

    TRIGGER_CHANNEL_MATCH(128),
    TRIGGER_THRESHOLD_MISMATCH (256),
    TRIGGER_INVALID_DATA_FORMAT (512),
    TRIGGER_LENGTHS_MISMATCH (1024),

    SELECTION_ERROR( 4096 ),
    SELECTION_SAMPLING_TIME_MISMATCH (8192),
    SELECTION_CHANNEL_MATCH( 16384 ),
    SELECTION_LENGTHS_MISMATCH (32768),

    REMOTE_INDEX_MISMATCH( 65536 );

    /**
     * Value field associating a numeric value to each configuration matching level
     */
    private int value;

    /**
     * {@link EConfigMatchingLevel} constructor
     * @param value level of matching
     */
    private EConfigMatchingLevel( int value )
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Checks the value of a matching level and checks if the value involved matches
     * @param matchLevel to be checked
     * @return value denoting succesful match or not
     */
    public boolean valueMatch( int matchLevel )
    {
        if ( matchLevel == value )
        {
            return true;
        }

        return false;
    }

}
