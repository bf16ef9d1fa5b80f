package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Oscilloscope trigger policies. A trigger policy model has an associated filler value. Basically, inside the oscilloscope
 * engine the policy to be selected is represented with this filler value.
 */
public enum EOscilloscopeTriggerPolicy
{
    /**
     * Denotes that the trigger policy is not set ( cannot be selected since the empty state is represented as default value
     * in the drop down box of the trigger policy widget, especially in the case when the particular parameter of the DAQ
     * configuration is nor read from file or explicitly set )
     */
    EMPTY( 0, "Empty" ),

    /**
     * Unconditional selection of the trigger policy, the next samples are acquired without any condition
     */
    ALWAYS ( 1, "Always" ),

    /**
     * Trigger policy that enables AND logical triggering on the same channels triggers
     */
    TRIGGER_AND ( 2, "Trigger AND" ),

    /**
     * Trigger policy that enables OR logical triggering on the same channel trigger
     */
    TRIGGER_OR( 3, "Trigger OR" ),

    /**
     * Trigger policy that enables AND logical undertaking between each channel for the trigger setting
     */
    GATING_AND( 4,  "Gating AND" ),

    /**
     * Trigger policy that follows the OR logic between each channel
     */
    GATING_OR( 5,  "Gating OR" );

    /**
     * Filler value associated to the value of the policy
     */
    private int value;

    /**
     * Short string description value for the policy.
     */
    private String label;

    /**
     * Class constructor for instantiating a trigger policy associated to a specific value
     * @param value for the filler value of the policy
     * @param label short description of the policy
     */
    private EOscilloscopeTriggerPolicy( int value, String label )
    {
        this.value = value;
        this.label = label;
    }

    /**
     * Return the integer value representing the policy which is selected in the logic of the Oscilloscope
     * @return int representation of policy currently selected
     */
    public int getFillerValue()
    {
        return value;
    }

    /**
     * String label representing the policy model
     * @return the short description of the policy
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Static method for returning the trigger model associated to the filler value which is provided
     * as input
     * @param fillerValue integer filler value associated to the trigger policy model
     * @return the trigger policy associated to the filler value or null if no trigger model is matched
     */
    public static EOscilloscopeTriggerPolicy getTriggerPolicyByFillerValue( int fillerValue )
    {
        EOscilloscopeTriggerPolicy result = null;
        if ( EOscilloscopeTriggerPolicy.EMPTY.getFillerValue() == fillerValue )
        {
            result = EOscilloscopeTriggerPolicy.EMPTY;
        } else if ( EOscilloscopeTriggerPolicy.ALWAYS.getFillerValue() == fillerValue )
        {
            result = EOscilloscopeTriggerPolicy.ALWAYS;
        } else if ( EOscilloscopeTriggerPolicy.TRIGGER_AND.getFillerValue() == fillerValue )
        {
            result = EOscilloscopeTriggerPolicy.TRIGGER_AND;
        } else if ( EOscilloscopeTriggerPolicy.TRIGGER_OR.getFillerValue() == fillerValue )
        {
            result = EOscilloscopeTriggerPolicy.TRIGGER_OR;
        } else if ( EOscilloscopeTriggerPolicy.GATING_AND.getFillerValue() == fillerValue )
        {
            result = EOscilloscopeTriggerPolicy.GATING_AND;
        } else if ( EOscilloscopeTriggerPolicy.GATING_OR.getFillerValue() == fillerValue )
        {
            result = EOscilloscopeTriggerPolicy.GATING_OR;
        }

        return result;
    }

    /**
     * Get the available triggering policies
     * @return vector containing the available trigger selection policies
     */
    public static EOscilloscopeTriggerPolicy[] getAvailableTriggerPolicies()
    {
        return new EOscilloscopeTriggerPolicy[]{ EOscilloscopeTriggerPolicy.ALWAYS,
                                                 EOscilloscopeTriggerPolicy.TRIGGER_AND,
                                                 EOscilloscopeTriggerPolicy.TRIGGER_OR,
                                                 EOscilloscopeTriggerPolicy.GATING_AND,
                                                 EOscilloscopeTriggerPolicy.GATING_OR
        };
    }
}
