/*
 * Wraps an annotation bean from the parameter-table model in read-only JavaFX properties so UI
 * controls can bind to its description, unit, access mode, default value, data format, change
 * script and enum references. The constructor builds one adapter per bean property, looked up by
 * name. Each adapter reads through the bean's getter and holds no copy of its own. Callers bind to
 * the values returned by the accessor methods. When the wrapper is dropped they call
 * detachFromDataModel, which releases every adapter's link to the bean.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;

public class FxXmlAnnotationsBase {

    private ReadOnlyJavaBeanStringProperty description;
    private ReadOnlyJavaBeanStringProperty unitOfMeasurement;
    private ReadOnlyJavaBeanObjectProperty<EAccessMode> accessMode;
    private ReadOnlyJavaBeanStringProperty defaultValue;
    private ReadOnlyJavaBeanStringProperty dataFormat;
    private ReadOnlyJavaBeanStringProperty javascriptOnChange;
    private ReadOnlyJavaBeanStringProperty indexingEnum;
    private ReadOnlyJavaBeanStringProperty valuesEnum;

    /**
     * Each builder finds the getter for the given name on the bean's class by reflection. A name
     * with no matching getter makes build throw NoSuchMethodException, and no wrapper is created.
     * The string names must match the bean's property names, not this class's field names.
     */
    public FxXmlAnnotationsBase(IXmlAnnotationsBase xmlAnnotation) throws NoSuchMethodException {

        description = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("description").build();
        unitOfMeasurement = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("unitOfMeasurement").build();
        defaultValue = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("defaultValue").build();
        dataFormat = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("dataFormat").build();
        javascriptOnChange = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("javascriptOnChange").build();
        indexingEnum = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("indexingEnum").build();
        valuesEnum = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlAnnotation).name("valuesEnum").build();

        // The explicit type argument gives the object adapter its enum type, because the builder
        // cannot infer it from the chained calls.
        accessMode = ReadOnlyJavaBeanObjectPropertyBuilder.<EAccessMode>create().bean(xmlAnnotation).name("accessMode").build();
    }

    public ReadOnlyStringProperty descriptionProperty() {
        return description;
    }

    public ReadOnlyStringProperty unitOfMeasurementProperty() {
        return unitOfMeasurement;
    }
    
    public ReadOnlyObjectProperty<EAccessMode> accessModeProperty() {
        return accessMode;
    }
    
    public ReadOnlyStringProperty defaultValueProperty() {
        return defaultValue;
    }
    
    public ReadOnlyStringProperty dataFormatProperty() {
        return dataFormat;
    }

    public ReadOnlyStringProperty javascriptOnChangeProperty() {
        return javascriptOnChange;
    }

    public ReadOnlyStringProperty indexingEnumProperty() {
        return indexingEnum;
    }

    public ReadOnlyStringProperty valuesEnumProperty() {
        return valuesEnum;
    }

    /**
     * Disposes all eight adapters, which removes any listeners they registered on the bean so they
     * stop following its changes.
     */
    public void detachFromDataModel() {
        description.dispose();
        unitOfMeasurement.dispose();
        defaultValue.dispose();
        dataFormat.dispose();
        javascriptOnChange.dispose();
        indexingEnum.dispose();
        valuesEnum.dispose();

        accessMode.dispose();
    }
}
