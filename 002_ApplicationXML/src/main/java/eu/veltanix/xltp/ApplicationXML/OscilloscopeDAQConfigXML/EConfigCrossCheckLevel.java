package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Enumeration of the levels of crosscheck comparison which represent possible states
 * of the cross-checks between a configuration coming from a remote source
 */
public enum EConfigCrossCheckLevel
{
    /**
     * Denotes a situation where neither the local or the remote table have values
     */
    BOTH_EMPTY,

    /**
     * Denotes the perfect matching between the local and remote table parameters
     */
    CONFIG_MATCH,

    /**
     * Denotes a local empty config, different values for remote, the remote config is downloaded
     */
    OVERRIDE_REMOTE,

    /**
     * Denotes an empty remote config, different local one, override the remote with the local parameters
     */
    OVERRIDE_LOCAL,

    /**
     * Differences in the local parameter table and remote one
     */
    MISMATCH
}
