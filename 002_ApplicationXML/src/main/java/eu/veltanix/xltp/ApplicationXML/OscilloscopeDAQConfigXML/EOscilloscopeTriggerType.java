package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Enumeration describing the possible types of triggers available in the Oscilloscope DAQ configuration
 */
public enum EOscilloscopeTriggerType
{
    RISE( 0x01),
    FALL( 0x02 ),
    ABOVE( 0x03 ),
    BELOW( 0x04 );

    /**
     * Representation of the trigger to a single value so that it can be inputted in the oscilloscope configuration table
     */
    private int triggerValue;

    /**
     * Static method for converting get the oscilloscope trigger enum model from a trigger value passed as
     * argument
     * @param value to search among the trigger type to be searched
     * @return value of the trigger type searched
     */
    public static EOscilloscopeTriggerType getTriggerByValue( int value )
    {
        EOscilloscopeTriggerType result = null;

        if ( EOscilloscopeTriggerType.RISE.getTriggerValue() == value )
        {
            result = EOscilloscopeTriggerType.RISE;
        } else if ( EOscilloscopeTriggerType.FALL.getTriggerValue() == value )
        {
            result = EOscilloscopeTriggerType.FALL;
        }
        else if ( EOscilloscopeTriggerType.ABOVE.getTriggerValue() == value )
        {
            result = EOscilloscopeTriggerType.ABOVE;
        }
        else if ( EOscilloscopeTriggerType.BELOW.getTriggerValue() == value )
        {
            result = EOscilloscopeTriggerType.BELOW;
        }

        return result;
    }

    /**
     * Returns the associated value associated to the type of trigger
     * @return int value representing the trigger value
     */
    public int getTriggerValue()
    {
        return triggerValue;
    }

    /**
     * Class constructor for enumerator
     * @param triggerValue associated to the type of trigger chosen
     */
    private EOscilloscopeTriggerType( int triggerValue )
    {
        this.triggerValue = triggerValue;
    }
}
