/*
 * Wraps an event's reference to one parameter as writable JavaFX properties over the model bean.
 * FxXmlAnnotationsEvent creates one of these for each entry of its parameter list.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;

public class FxXmlEventParamReference {

    private StringProperty paramName;
    private IntegerProperty paramIndex;
    private IntegerProperty paramRemoteIndex;

    /**
     * Each adapter reads and writes the bean through its accessors for the given name, and a
     * missing getter or setter makes the constructor throw NoSuchMethodException. A value set from
     * the UI goes straight to the bean's setter.
     */
    public FxXmlEventParamReference(IXmlEventParamReference xmlEventReference) throws NoSuchMethodException {

        paramName = JavaBeanStringPropertyBuilder.create().bean(xmlEventReference).name("paramName").build();
        paramIndex = JavaBeanIntegerPropertyBuilder.create().bean(xmlEventReference).name("paramIndex").build();
        paramRemoteIndex = JavaBeanIntegerPropertyBuilder.create().bean(xmlEventReference).name("paramRemoteIndex").build();
    }

    public StringProperty paramNameProperty() {
        return paramName;
    }

    public IntegerProperty paramIndexProperty() {
        return paramIndex;
    }

    public IntegerProperty paramRemoteIndexProperty() {
        return paramRemoteIndex;
    }

}
