/*
 * Declares the operations that check and change a parameter table tree: validating a node's
 * annotations, computing and applying default values, resolving enum references, assigning remote
 * indexes and changing a variable's setup value. Most operations take the root node as their first
 * argument, so a variable is handled in the context of its whole tree. Annotation checks and
 * remote index assignment report failure through XltpAnnotationException, and setup value changes
 * through XmlInvalidDataException. The string constants hold the text of error messages.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;
import eu.veltanix.xltp.ApplicationXML.XltpAnnotationException;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;

import java.util.List;

public interface IXltpXMLNodeValidation
{
    /**
     * Several messages end in a space, such as ERROR_CANOPEN_INVALID_INDEX, so they read as a
     * prefix for the text that follows. CAUSE_MISSING_XEXPORT starts with a period, so it can
     * follow another message as a second sentence.
     */
    String WRONG_CONDENSED_DATA_SIZE_MESSAGE = "ERROR: Invalid condensed value";
    String CHANGING_READ_ONLY_MESSAGE = "ERROR: Trying to set read-only variable";
    String NULL_VALUE_MESSAGE = "ERROR: trying to set null value";
    String ENUMITEM_NO_CHILD_HERE = "EnumItem : Impossible to add child here";
    String PARAM_TABLE_SAVE_DATA_VARIABLE_DEFINITION_MISMATCH = "Mismatch between param table and save data variable definition";
    String PARAM_TABLE_SAVE_DATA_VARIABLE_ACCESS_MODE_MISMATCH = "Mismatch between param table and save data variable access mode";
    String INCOMPATIBLE_DATA_TYPE = "Incompatible data type";
    String ERROR_CANOPEN_NOTE_TO_ENUMITEM = "Error: Invalid XLTP Annotation CanOpen. Annotation associated to enum item ";
    String ERROR_CANOPEN_INVALID_INDEX = "Error: Invalid XLTP Annotation CanOpen. Annotation is declared as mappable but index is invalid ";
    String ERROR_CANOPEN_NOTE_TO_ENUM = "Error: Invalid XLTP Annotation CanOpen. Annotation associated to enum definition ";
    String ERROR_CANOPEN_TO_ROOT = "Error: Invalid XLTP Annotation CanOpen. Annotation associated to XML root node ";
    String ERROR_NOTE_ENUM_ITEM_ACCESS_MODE = "Error: invalid Access Mode set up to enum item";
    String ERROR_NOTE_ENUM_ITEM_DATA_FORMAT = "Error: invalid Data Format set up to enum item";
    String ERROR_NOTE_ENUM_ITEM_DEFAULT_VALUE = "Error: invalid Default Value set up to enum item";
    String ERROR_NOTE_ENUM_ITEM_JAVASCRIPT = "Error: invalid Javascript On Change set up to enum item";
    String ERROR_NOTE_ENUM_ITEM_UNIT_OF_MEASUREMENT = "Error: invalid Unit Of Measurement set up to enum item";
    String ERROR_NOTE_ENUM_DEFINITION_ACCESS_MODE = "Error: invalid Access Mode set up to enum definition";
    String ERROR_NOTE_ENUM_DEFINITION_DATA_FORMAT = "Error: invalid Data Format set up to enum definition";
    String ERROR_NOTE_ENUM_DEFINITION_DEFAULT_VALUE = "Error: invalid Default Value set up to enum definition";
    String ERROR_NOTE_ENUM_DEFINITION_JAVASCRIPT = "Error: invalid Javascript On Change set up to enum definition";
    String ERROR_NOTE_ENUM_DEFINITION_UNIT_OF_MEASUREMENT = "Error: invalid Unit Of Measurement set up to enum definition";
    String ERROR_INVALID_BASE_ANNOTATION = "Error: Invalid XLTP Annotation Base. Annotation associated to XML root node ";
    /**
     * The message text names the three access mode directives, one of which must be given.
     */
    String ERROR_ANNOTATION_MISSING_ACCESS_MODE = "XLTP annotation error: Access mode not specified. One between __XRW, __XRO, __XPar must be specified ";
    String ERROR_VARIABLE_NOT_ARRAY = "ERROR: Variable is not an array. Invalid indexing enum annotation set to ";
    String ERROR_MISSING_ENUM_DEFINITION = "ERROR: Missing enum definition for indexing enum annotation set to ";
    String CAUSE_MISSING_XEXPORT = ". Maybe a missing __XExport directive?";
    String INVALID_DEFAULT_VALUE = "Invalid default value ";

    // Annotation Validation
    void validateAnnotations(IXmlRootNode rootNode, IXmlCommonInterface node) throws XltpAnnotationException;

    /**
     * Receives only the variable and not the tree, unlike getChildDefaultValue, which also
     * receives the root node.
     */
    String computeDefaultValueByType(IXmlVariableDefinition currentNode);

    /**
     * getReferredEnum starts from a variable, findReferredEnum starts from an enum definition id
     * string, and findReferredEnumItem picks an item inside one enum by its integer index.
     */
    IXmlEnumDefinition getReferredEnum(IXmlRootNode rootNode, IXmlVariableDefinition currentNode);

    /**
     * One of two overloads. This one receives no new value. The overload that takes newSetupValue
     * also receives an ESetupValueReadOnlyUpdatePolicy. Both return a boolean and can throw
     * XmlInvalidDataException.
     */
    boolean changeSetupValue(IXmlRootNode ast, IXmlVariableDefinition variable) throws XmlInvalidDataException;

    /**
     * Returns a list because more than one node can have the same full name.
     */
    List<IXmlCommonInterface> getVariablesWithThisName(IXmlRootNode ast, String fullName);

    void initializeNodeIdentifiers(IXmlCommonInterface node, IXmlCommonInterface parentNode);

    void commitSetupValueChange(IXmlRootNode ast, IXmlVariableDefinition currentNode, String id) throws XmlInvalidDataException;

    /**
     * Returns a String rather than a boolean and can throw XmlInvalidDataException, so a rejected
     * value can come back as an exception instead of a return value.
     */
    String validateNewValue(IXmlRootNode ast, IXmlVariableDefinition variable, String setupValue, boolean usePast) throws XmlInvalidDataException;

    void addChild(IXmlCommonInterface parentNode, IXmlCommonInterface childNode);

    void assignRemoteIndex(IXmlASTVariableDefinition toAssignNode) throws XltpAnnotationException;

    IXmlASTVariableDefinition copy(IXmlASTVariableDefinition templateNode);

    String getChildDefaultValue(IXmlRootNode ast, IXmlVariableDefinition child);

    void resetIndexCounter(IXmlRootNode ast);

    boolean changeSetupValue(IXmlRootNode ast, IXmlVariableDefinition variable, String newSetupValue, ESetupValueReadOnlyUpdatePolicy readOnlyUpdatePolicy) throws XmlInvalidDataException;

    IXmlEnumDefinition findReferredEnum(IXmlRootNode ast, String enumDefId);

    IXmlEnumItem findReferredEnumItem(IXmlEnumDefinition referredEnum, int index);

    String computeNodeDisplayName(IXmlRootNode ast, IXmlVariableDefinition variable);

    /**
     * Takes its template from the separate defaults model, IXmlDefaultsRootNode, and applies it to
     * astToUpdate.
     */
    void applyImportedDefaultValues(IXmlRootNode astToUpdate, IXmlDefaultsRootNode templateDefaults);

    void updateDefaultValue(IXmlRootNode ast, IXmlVariableDefinition variable, String newDefaultValue);
}
