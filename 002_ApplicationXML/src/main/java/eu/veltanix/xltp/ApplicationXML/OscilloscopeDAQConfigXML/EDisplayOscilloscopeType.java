package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 *
 * Enumerator defining if a generated trace must be shown in time or frequency domain
 */
public enum EDisplayOscilloscopeType
{
    /**
     * Trace to be displayed in time domain
     */
    TYPE_TIME,

    /**
     * Trace to be displayed in frequency domain
     */
    TYPE_FREQUENCY;
}
