/*
 * Wraps an enum definition of the parameter-table model for JavaFX. Its name and type become
 * writable adapters over the bean, its optional notes go into the annotation wrappers, and each of
 * its items becomes an FxXmlEnumItem in an observable list. Everything is built in the
 * constructor, and nothing is rebuilt if the bean's notes or item list change later.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;
import javafx.collections.FXCollections;

public class FxXmlEnumDefinition {

    private StringProperty enumName;
    private StringProperty enumType;
    /**
     * Stays null when the bean has no note, so xltpNoteProperty then returns null itself rather
     * than a property holding null. Callers must check the returned property before binding to it;
     * xltpCANOpenNote follows the same rule.
     */
    private ObjectProperty<FxXmlAnnotationsBase> xltpNote;
    private ObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNote;
    private ListProperty<FxXmlEnumItem> enumItems;

    public FxXmlEnumDefinition(IXmlEnumDefinition xmlEnum) throws NoSuchMethodException {

        // The UI-facing names differ from the bean property names: enumName reads and writes
        // enumSimpleName, and enumType reads and writes enumTypeName.
        enumName = JavaBeanStringPropertyBuilder.create().bean(xmlEnum).name("enumSimpleName").build();
        enumType = JavaBeanStringPropertyBuilder.create().bean(xmlEnum).name("enumTypeName").build();

        if (xmlEnum.getXltpNote() != null) {
            xltpNote = new SimpleObjectProperty<>(xmlEnum, "xltpNote", new FxXmlAnnotationsBase(xmlEnum.getXltpNote()));
        }

        if (xmlEnum.getXltpCANOpenNote() != null) {
            xltpCANOpenNote = new SimpleObjectProperty<>(xmlEnum, "xltpCANOpenNote",
                    new FxXmlAnnotationsCANOpen(xmlEnum.getXltpCANOpenNote()));
        }

        List<FxXmlEnumItem> childrenItems = new ArrayList<>();
        for (IXmlEnumItem item : xmlEnum.getEnumItems()) {
            childrenItems.add(new FxXmlEnumItem(item));
        }

        // The item wrappers are copied into a fresh observable list. An empty item list gives an
        // empty property, and any item that fails to wrap aborts construction with
        // NoSuchMethodException.
        enumItems = new SimpleListProperty<>(this, "enumItems");
        enumItems.set(FXCollections.observableArrayList(childrenItems));
    }

    public StringProperty enumNameProperty() {
        return enumName;
    }

    public StringProperty enumTypeProperty() {
        return enumType;
    }

    public ObjectProperty<FxXmlAnnotationsBase> xltpNoteProperty() {
        return xltpNote;
    }

    public ObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNoteProperty() {
        return xltpCANOpenNote;
    }

    public ListProperty<FxXmlEnumItem> enumItemsProperty() {
        return enumItems;
    }
}
