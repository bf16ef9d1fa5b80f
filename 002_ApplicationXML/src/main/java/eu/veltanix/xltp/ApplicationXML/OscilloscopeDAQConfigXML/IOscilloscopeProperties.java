package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Interface for the definition of property values related to components
 * applicationXML Oscilloscope module.
 */
public interface IOscilloscopeProperties
{
    /**
     * Values for the Channel name property from the data channel node
     */
    public static final String PROPERTY_SELECTABLE_CHANNEL = "selectableChannel";

    /**
     * Property name for the dirty state corresponding to having modified a particular configuration.
     */
    public static final String PROPERTY_DIRTY_STATE = "dirtyState";

    /**
     * Property name for the configuration name out of the configuration node
     */
    public static final String PROPERTY_CONFIG_NAME = "configurationName";

    /**
     * Property name for maximum channels number value associated to the root configuration node
     */
    public static final String PROPERTY_MAX_CHANNELS = "maxChannels";

    /**
     * Property name corresponding to the binding for the Maximum number of supported of the Trigger property
     */
    public static final String PROPERTY_MAX_TRIGGERS = "maxTriggers";

    /**
     * Connection status to a particular module of the DAQ
     */
    public static final String PROPERTY_CONNECTION_STATE = "connectionState";

    /**
     * Propery change name for the global time base length associated to the Oscilloscope configuration element
     */
    public static final String PROPERTY_TIME_BASE = "timeBase";

    /**
     * Property change name for maximum number of samples acquired by the oscilloscope
     */
    public static final String PROPERTY_BASE_SAMPLE_SIZE = "baseSampleSize";

    /**
     * Size in bytes, reserved for the buffer in which signals are acquired
     */
    public static final String PROPERTY_BUFFER_SIZE = "bufferSize";

    /**
     * Value of the Arm trigger in the application
     */
    public static final String PROPERTY_ARM_TRIGGER = "armTrigger";

    /**
     * Constant for change name for setting the Oscilloscope configuration to be cleared
     */
    public static final String PROPERTY_CLEAR_CONFIG = "clearConfig";

    /**
     * Property change name that will be used to reference the oscilloscope
     */
    public static String PROPERTY_CHANNEL_NAME = "channelName";

    /**
     * Fully qualified channel name, identifying the oscilloscope's channel
     */
    public static String PROPERTY_CHANNEL_FULL_NAME = "channelFullName";

    /**
     * Description of the channel data in natural language
     */
    public static String PROPERTY_CHANNEL_DESCRIPTION = "channelDescription";

    /**
     * String value for the capture Time property of the DAQ Configuration Node
     */
    public static final String PROPERTY_CAPTURE_TIME = "captureTime";

    /**
     * String for the pre trigger time property of the DAQ
     */
    public static final String PROPERTY_PRE_TRIGGER = "preTriggerTime";

    /**
     * Value of the trigger policy property of the DAQ configuration Node
     */
    public static final String PROPERTY_TRIGGER_POLICY = "triggerPolicy";

    /**
     * Max capture time property change
     */
    public static final String PROPERTY_MAX_CAPTURE_TIME = "maxCaptureTime";

    /**
     * Property handling the change of the selection state of any of the Trigger Configuration Nodes
     */
    public static final String PROPERTY_TRIGGER_SELECTED = "triggerSelected";

    /**
     * Property bound to the threshold value of the trigger
     */
    public static final String PROPERTY_TRIGGER_THRESHOLD = "triggerThreshold";

    /**
     * Property holding the configuration state of the data acquisition type value ( associated to rising or falling edge trigger )
     */
    public static final String PROPERTY_TRIGGER_TYPE = "triggerType";

    /**
     * Time value of the trigger acquisition
     */
    public static final String PROPERTY_TRIGGER_TIME = "triggerTime";

    /**
     * String for the checkbox trigger property
     */
    public static final String PROPERTY_DAQ_SELECTED = "acquisitionSelected";

    /**
     * Binding to the Connection Master Widget for changes in the Toolbar settings of the configuration node for the sampling time of the DAQ
     */
    public static final String PROPERTY_DAQ_SAMPLING_TIME = "samplingTime";

    /**
     * Property which penetrates on the connection master detail page for binding to the maximum value admissible
     * for the sampling time of an acquisition line
     */
    public static final String PROPERTY_DAQ_MAX_SAMPLING_TIME = "maxSamplingTime";

    /**
     * Property for the format of the data acquired by the DAQ
     */
    public static final String PROPERTY_DATA_TYPE = "dataType";

    /**
     * Propery handling the change of the channels available for the trigger configuration
     */
    public static final String PROPERTY_AVAILABLE_CHANNELS = "availableChannels";

    /**
     * Property generating property bind the progress bar widget value for a download / run transfer
     * of state machine values of a particular connection
     */
    public static final String PROPERTY_PROGRESS_VALUE = "progressValue";

    /**
     * Value for setting the <strong> total </strong> of the progress bar widget load value range
     */
    public static final String PROPERTY_PROGRESS_TOTAL = "progressTotal";

    /**
     * Value for the progress percentage property, bound to the wait data state
     * of the Oscilloscope System
     */
    public static final String PROPERTY_PROGRESS_PERCENTAGE = "progressPercentage";

    /**
     * Remote index corresponding to the representation
     */
    public static final String PROPERTY_REMOTE_INDEX = "remoteIndex";

    /**
     * SystemUnit of measurement of a particular component of the Oscilloscope Configuration
     */
    public static final String PROPERTY_MEASUREMENT_UNIT = "unitOfMeasurement";

    /**
     * Visibility of the trace
     */
    public static final String PROPERTY_TRACE_VISIBILITY = "traceVisible";

    /**
     * Color associated to the trace
     */
    public static final String PROPERTY_TRACE_COLOR = "traceColor";

    /**
     * The index associated to a particular trace
     */
    public static final String PROPERTY_DISPLAY_INDEX = "displayIndex";

    /**
     * Collection of magnitude values for the Channel Display
     */
    public static final String PROPERTY_CHANNEL_VERTICAL_MAGNITUDE = "channelVerticalMagnitude";

    /**
     * Vertical offset for the trace
     */
    public static final String PROPERTY_CHANNEL_VERTICAL_OFFSET = "channelVerticalOffset";

    /**
     * Horizontal magnitude for the trace
     */
    public static final String PROPERTY_CHANNEL_HORIZONTAL_MAGNITUDE = "channelHorizontalMagnitude";

    /**
     * Horizontal offset for the trace
     */
    public static final String PROPERTY_CHANNEL_HORIZONTAL_OFFSET = "channelHorizontalOffset";

    /**
     * Property field associated with the change in the param table id field of the Application XML model
     */
    public static final String PROPERTY_PARAM_TABLE_ID = "paramTableIdentifier";

    /**
     * Property for changing the acquisition time
     */
    public static final String PROPERTY_ACQUISITION_TIME = "acquisitionTime";

    /**
     * Save time of the configuration
     */
    public static final String PROPERTY_CONFIG_SAVE_TIME = "configSaveTime";

    /**
     * Hexadecimal digest signature for securing the Oscilloscope Configuration File
     */
    public static final String PROPERTY_CONFIGURATION_HASH = "configurationHash";

    /**
     * The Model Identifier of the OsciloscopeAcquisitionInfo is bound to this property change
     */
    public static final String PROPERTY_MODEL_IDENTIFIER = "modelIdentifier";

    /**
     * Reference to the daq configuration node of the module
     */
    public static final String PROPERTY_DAQ_CONFIGURATION = "daqConfiguration";

    /**
     * Property change name associated to the oscilloscope cursor indicating an oscilloscope's value
     */
    public static final String PROPERTY_CURSOR_VALUE_ON_AXIS = "cursorOnAxisValue";

    /**
     * Property change associated to the vertical field of the OscilloscopeConfiguration change events
     */
    public static final String PROPERTY_CURSOR_VERTICAL = "vertical";

    /**
     * Cursor label property change which results in an update of the views
     */
    public static final String PROPERTY_CURSOR_LABEL = "label";

    /**
     * Property change name for the cursor height
     */
    public static final String PROPERTY_CURSOR_DISPLAY_POSITION = "displayPosition";

    /**
     * Property change name for the cursor relative display position
     */
    public static final String PROPERTY_CURSOR_DISPLAY_RELATIVE_POSITION = "displayRelativePosition";


    public static final String DARK_BACKGROUND = "darkBackground";

    public static final String PROPERTY_AUTO_REARM = "autoRearm";

    public static final String PROPERTY_DATA_FORMAT = "dataFormat";
}
