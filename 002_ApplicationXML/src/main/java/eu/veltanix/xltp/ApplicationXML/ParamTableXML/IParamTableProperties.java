/*
 * Collects the string names, grouped by prefix, under which parts of a param table are keyed:
 * base, CAN_OPEN and event annotations, device info, enum definitions and items, event parameters,
 * project identity, the root node and variables. Fields declared in an interface are implicitly
 * public, static and final, so these act as shared constants with no methods or state behind them.
 * Some constants in different groups hold the same string, so a key's value alone does not tell
 * which group it came from.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IParamTableProperties
{
    /**
     * Base annotation keys; ANNOTATION_BASE_DEFAULT_VALUE holds the same string as
     * VARIABLE_DEFAULT_VALUE, so the two are equal when compared by value.
     */
    String ANNOTATION_BASE_DESCRIPTION = "description";
    String ANNOTATION_BASE_UNIT_OF_MEASUREMENT = "unitOfMeasurement";
    String ANNOTATION_BASE_ACCESS_MODE = "accessMode";
    String ANNOTATION_BASE_DEFAULT_VALUE = "defaultValue";
    String ANNOTATION_BASE_DATA_FORMAT = "dataFormat";
    String ANNOTATION_BASE_JAVASCRIPT = "javascriptOnChange";
    String ANNOTATION_BASE_INDEXING_ENUM = "indexingEnum";
    String ANNOTATION_BASE_VALUES_ENUM = "valuesEnum";

    /**
     * CAN_OPEN annotation keys, all distinct from the base annotation keys above.
     */
    String ANNOTATION_CAN_OPEN_INDEX = "index";
    String ANNOTATION_CAN_OPEN_SUBINDEX = "subIndex";
    String ANNOTATION_CAN_OPEN_IS_ARRAY_SIZE = "isArraySize";
    String ANNOTATION_CAN_OPEN_MAPPABLE = "mappable";

    String ANNOTATION_EVENT_INDEX = "eventIndex";
    String ANNOTATION_EVENT_NAME = "eventName";
    String ANNOTATION_EVENT_SEVERITY = "eventSeverity";
    String ANNOTATION_EVENT_DESCRIPTION = "eventDescription";
    String ANNOTATION_EVENT_PARAMS = "eventParams";
    String ANNOTATION_EVENT_TAG = "eventTag";
    /**
     * ANNOTATION_EVENT_ACTIVE is the only key in the event group whose value lacks the event
     * prefix.
     */
    String ANNOTATION_EVENT_ACTIVE = "active";

    String DEVICE_INFO_PROTOCOL_LIST = "protocolsList";
    String DEVICE_INFO_PLATFORM_OPTIONS = "platformOptions";
    String DEVICE_INFO_FIRMWARE_TARGET = "firmwareRunningTarget";
    String DEVICE_INFO_FIRMWARE_SUBTARGET = "firmwareSubTarget";
    String DEVICE_INFO_FIRMWARE_VERSION = "firmwareVersion";
    String DEVICE_INFO_FIRMWARE_VERBOSE = "firmwareVerbose";
    String DEVICE_INFO_FIRMWARE_SIGNATURE = "firmwareSignature";
    String DEVICE_INFO_APPLICATION_NAME = "applicationInfoName";
    String DEVICE_INFO_FRIENDLY_NAME = "friendlyName";
    String DEVICE_INFO_RECOVERY_VERSION = "recoveryVersion";
    String DEVICE_INFO_APPLICATION_UUID = "applicationUUID";
    String DEVICE_INFO_APPLICATION_INFO_VERSION = "applicationInfoVersion";
    String DEVICE_INFO_PARAM_TABLE_SIGNATURE = "paramTableSignature";
    String DEVICE_INFO_PARAM_TABLE_DEFAULTS_SIGNATURE = "paramTableDefaultsSignature";
    String DEVICE_INFO_DEVICE_NAME = "deviceName";
    String DEVICE_INFO_DEVICE_SERIAL = "deviceSerial";

    String ENUM_DEFINITION_SIMPLE_NAME = "enumSimpleName";
    String ENUM_DEFINITION_TYPE_NAME = "enumTypeName";
    String ENUM_DEFINITION_ENUM_ITEMS = "enumItems";
    /**
     * The xltpUID and xltpQualifier strings repeat in the ENUM_ITEM, ROOT_NODE and VARIABLE
     * groups.
     */
    String ENUM_DEFINITION_ENUM_XLTP_UID = "xltpUID";
    String ENUM_DEFINITION_ENUM_XLTP_QUALIFIER = "xltpQualifier";
    /**
     * Equal to VARIABLE_FULLY_QUALIFIED_NODE_NAME, so enum definitions and variables share this
     * key.
     */
    String ENUM_DEFINITION_ENUM_FQNN = "nodeFullyQualifiedName";
    /**
     * The xltpNote and xltpCANOpenNote strings are reused for enum definitions, enum items, the
     * root node and variables.
     */
    String ENUM_DEFINITION_BASE_ANNOTATION = "xltpNote";
    String ENUM_DEFINITION_CAN_OPEN_ANNOTATION = "xltpCANOpenNote";

    String ENUM_ITEM_NAME = "enumItemName";
    String ENUM_ITEM_INDEX = "enumItemIndex";
    String ENUM_ITEM_XLTP_UID = "xltpUID";
    String ENUM_ITEM_XLTP_QUALIFIER = "xltpQualifier";
    String ENUM_ITEM_BASE_ANNOTATION = "xltpNote";
    String ENUM_ITEM_CAN_OPEN_ANNOTATION = "xltpCANOpenNote";

    String EVENT_PARAM_NAME = "paramName";
    String EVENT_PARAM_REMOTE_INDEX = "paramRemoteIndex";
    String EVENT_PARAM_INDEX = "paramIndex";

    String PROJECT_IDENTIFIER_UUID = "projectUUID";
    String PROJECT_IDENTIFIER_DESCRIPTION = "projectDescription";
    String PROJECT_IDENTIFIER_VERSION = "projectVersion";
    String PROJECT_IDENTIFIER_TIMESTAMP = "projectTimeStamp";
    String PROJECT_IDENTIFIER_PARAM_TABLE_ID = "paramTableId";
    String PROJECT_IDENTIFIER_APPLICATION_ID = "applicationId";

    String ROOT_NODE_DEVICE_DISCONNECTED = "deviceDisconnected";
    String ROOT_NODE_PROJECT_IDENTITY = "projectIdentity";
    String ROOT_NODE_XML_VERSION = "xltpXMLVersion";
    String ROOT_NODE_XML_IDENTIFIER = "xmlIdentifier";
    String ROOT_NODE_BASE_ANNOTATION = "xltpNote";
    String ROOT_NODE_CAN_OPEN_ANNOTATION = "xltpCANOpenNote";
    String ROOT_NODE_DEVICE_INFO = "deviceInfo";
    String ROOT_NODE_DEFINED_ENUMS = "definedEnums";
    /**
     * Holds the same string as VARIABLE_CHILD_VARIABLES, so the root's variable list and a
     * variable's children share one key.
     */
    String ROOT_NODE_DEFINED_VARIABLES = "definedVariables";
    String ROOT_NODE_DEFINED_EVENTS = "xltpEvents";
    String ROOT_NODE_XLTP_UID = "xltpUID";
    String ROOT_NODE_XLTP_QUALIFIER = "xltpQualifier";

    String VARIABLE_REMOTE_INDEX = "remoteIndex";
    String VARIABLE_NAME = "varName";
    String VARIABLE_TYPE = "varType";
    String VARIABLE_ARRAY_INDEX = "arrayIndex";
    String VARIABLE_ARRAY_SIZE = "arraySize";
    String VARIABLE_XLTP_UID = "xltpUID";
    String VARIABLE_XLTP_QUALIFIER = "xltpQualifier";
    String VARIABLE_CURRENT_VALUE = "currentValue";
    String VARIABLE_SETUP_VALUE = "setupValue";
    String VARIABLE_BASE_ANNOTATION = "xltpNote";
    String VARIABLE_CAN_OPEN_ANNOTATION = "xltpCANOpenNote";
    /**
     * Reusing the root's definedVariables string lets one key name child lists at every level.
     */
    String VARIABLE_CHILD_VARIABLES = "definedVariables";
    /**
     * The copy labels are the only variable-level keys without a VARIABLE_ prefix.
     */
    String COPY_TO_SETUP_LABEL = "copyToSetupLabel";
    String COPY_TO_REMOTE_LABEL = "copyToRemoteLabel";
    String VARIABLE_FULLY_QUALIFIED_NODE_NAME = "nodeFullyQualifiedName";

    /**
     * Separate from ANNOTATION_BASE_ACCESS_MODE, whose key holds a different string.
     */
    String VARIABLE_READ_ONLY = "readOnly";

    String VARIABLE_SETUP_VALUE_LABEL = "setupValueLabel";
    String VARIABLE_DEFAULT_VALUE = "defaultValue";
}
