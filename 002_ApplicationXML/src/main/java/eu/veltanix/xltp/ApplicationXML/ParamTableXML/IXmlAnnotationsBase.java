/*
 * Holds a node's base annotation fields as getter and setter pairs: descriptive text, default
 * value, data format, change script, unit, access mode, and the names of the indexing and values
 * enums.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;

public interface IXmlAnnotationsBase {
    String getDataFormat();

    void setDataFormat(String dataFormat);

    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    String getDescription();

    void setDescription(String description);

    String getJavascriptOnChange();

    void setJavascriptOnChange(String javascriptOnChange);

    String getUnitOfMeasurement();

    void setUnitOfMeasurement(String unitOfMeasurement);

    /**
     * Access mode is the only field typed as an EAccessMode value rather than a String.
     */
    EAccessMode getAccessMode();

    void setAccessMode(EAccessMode eAccessMode);

    String getIndexingEnum();

    void setIndexingEnum(String enumName);

    String getValuesEnum();

    void setValuesEnum(String valuesEnumName);
}
