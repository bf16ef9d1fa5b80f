/*
 * Wraps one enum item of the parameter-table model: its name and index as writable JavaBean
 * adapters, and its notes, when present, as annotation wrappers held in object properties.
 * FxXmlEnumDefinition builds one for each item of a definition.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;

public class FxXmlEnumItem {

    private StringProperty name;
    private IntegerProperty index;
    private ObjectProperty<FxXmlAnnotationsBase> xltpNote;
    private ObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNote;

    public FxXmlEnumItem(IXmlEnumItem xmlEnumItem) throws NoSuchMethodException {

        // nameProperty follows the bean property enumItemName, and indexProperty follows
        // enumItemIndex. Both need a getter and a setter on the bean, or construction throws
        // NoSuchMethodException.
        name = JavaBeanStringPropertyBuilder.create().bean(xmlEnumItem).name("enumItemName").build();
        index = JavaBeanIntegerPropertyBuilder.create().bean(xmlEnumItem).name("enumItemIndex").build();

        // Each note property is created only when the bean has that note, so either note accessor
        // may return null. The object property names the model bean, not this wrapper, as its
        // bean.
        if (xmlEnumItem.getXltpNote() != null) {
            xltpNote = new SimpleObjectProperty<>(xmlEnumItem, "xltpNote", new FxXmlAnnotationsBase(xmlEnumItem.getXltpNote()));
        }

        if (xmlEnumItem.getXltpCANOpenNote() != null) {
            xltpCANOpenNote = new SimpleObjectProperty<>(xmlEnumItem, "xltpCANOpenNote",
                    new FxXmlAnnotationsCANOpen(xmlEnumItem.getXltpCANOpenNote()));
        }
    }

    public StringProperty nameProperty() {
        return name;
    }

    public IntegerProperty indexProperty() {
        return index;

    }

    public ObjectProperty<FxXmlAnnotationsBase> xltpNoteProperty() {
        return xltpNote;
    }

    public ObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNoteProperty() {
        return xltpCANOpenNote;
    }

}
