/*
 * Exposes the CANopen annotation of a parameter-table model bean as read-only JavaFX properties:
 * object index, sub-index and two flags. The constructor creates the adapters once, and they read
 * through the bean's getters. detachFromDataModel releases them when the wrapper is dropped.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerPropertyBuilder;

public class FxXmlAnnotationsCANOpen {

    private ReadOnlyJavaBeanIntegerProperty index;
    private ReadOnlyJavaBeanIntegerProperty subIndex;
    private ReadOnlyJavaBeanBooleanProperty arraySized;
    private ReadOnlyJavaBeanBooleanProperty mappable;

    /**
     * The flag returned by arraySizedProperty is looked up under the bean property name
     * isArraySize. The builder therefore resolves its getter from that name, not from the field
     * name, and a missing getter throws NoSuchMethodException.
     */
    public FxXmlAnnotationsCANOpen(IXmlAnnotationsCANOpen xmlAnnotation) throws NoSuchMethodException {

        arraySized = ReadOnlyJavaBeanBooleanPropertyBuilder.create().bean(xmlAnnotation).name("isArraySize").build();
        mappable = ReadOnlyJavaBeanBooleanPropertyBuilder.create().bean(xmlAnnotation).name("mappable").build();
        index = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(xmlAnnotation).name("index").build();
        subIndex = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(xmlAnnotation).name("subIndex").build();
    }

    public ReadOnlyBooleanProperty arraySizedProperty() {
        return arraySized;
    }

    public ReadOnlyBooleanProperty mappableProperty() {
        return mappable;
    }

    public ReadOnlyIntegerProperty indexProperty() {
        return index;
    }

    public ReadOnlyIntegerProperty subIndexProperty() {
        return subIndex;
    }

    /**
     * Disposes all four adapters so they stop following the bean; call it once the wrapper is no
     * longer shown.
     */
    public void detachFromDataModel() {
        arraySized.dispose();
        mappable.dispose();
        index.dispose();
        subIndex.dispose();
    }
}
