/*
 * Wraps an event annotation of the parameter-table model in writable JavaFX properties and builds
 * a wrapper for each parameter the event refers to. The scalar fields use JavaBean adapters: reads
 * go through the bean's getter, and a value set through a returned property is written back
 * through the bean's setter. The parameter references are wrapped once, at construction, into an
 * observable list owned by this object. Entries added to or removed from the bean's list
 * afterwards do not appear in it.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;
import javafx.collections.FXCollections;

public class FxXmlAnnotationsEvent {

    private StringProperty eventName;
    private StringProperty eventSeverity;
    private StringProperty eventDescription;
    private StringProperty eventTag;
    private SimpleListProperty<FxXmlEventParamReference> eventParams;
    private IntegerProperty eventIndex;
    private BooleanProperty active;

    /**
     * Writable adapters need both a getter and a setter on the bean's class for each name. If
     * either is missing, build throws NoSuchMethodException.
     */
    public FxXmlAnnotationsEvent(IXmlAnnotationsEvent xmlEvent) throws NoSuchMethodException {

        eventName = JavaBeanStringPropertyBuilder.create().bean(xmlEvent).name("eventName").build();
        eventSeverity = JavaBeanStringPropertyBuilder.create().bean(xmlEvent).name("eventSeverity").build();
        eventDescription = JavaBeanStringPropertyBuilder.create().bean(xmlEvent).name("eventDescription").build();
        eventTag = JavaBeanStringPropertyBuilder.create().bean(xmlEvent).name("eventTag").build();
        eventIndex = JavaBeanIntegerPropertyBuilder.create().bean(xmlEvent).name("eventIndex").build();
        active = JavaBeanBooleanPropertyBuilder.create().bean(xmlEvent).name("active").build();

        // creating embedded event parameters
        List<FxXmlEventParamReference> childrenParams = new ArrayList<>();
        // The for-each dereferences the returned list, so a null list throws NullPointerException,
        // while an empty list yields an empty eventParams. If any reference's wrapper cannot be
        // built, the whole constructor fails with NoSuchMethodException.
        for (IXmlEventParamReference item : xmlEvent.getEventParams()) {
            childrenParams.add(new FxXmlEventParamReference(item));
        }

        // The list property names this wrapper as its bean. observableArrayList copies the
        // collected wrappers into a new list, so later edits to childrenParams would not reach it.
        eventParams = new SimpleListProperty<>(this, "eventParams");
        eventParams.set(FXCollections.observableArrayList(childrenParams));
    }

    public StringProperty eventNameProperty() {
        return eventName;
    }

    public StringProperty eventSeverityProperty() {
        return eventSeverity;
    }

    public StringProperty eventDescriptionProperty() {
        return eventDescription;
    }

    public StringProperty eventTagProperty() {
        return eventTag;
    }

    public BooleanProperty activeProperty() {
        return active;
    }

    public SimpleListProperty<FxXmlEventParamReference> eventParamsProperty() {
        return eventParams;
    }

    public IntegerProperty eventIndexProperty() {
        return eventIndex;
    }
}
