/*
 * Adapts the root of the parameter-table model to the editor's tree-node interface so the root can
 * sit in the same tree as parameter nodes. The root has no value, type, description or
 * annotations, so its value accessors return null, and code using the interface has to handle a
 * null property for this node. Only the read-only flag is live, following the bean's
 * deviceDisconnected property. getBean returns the model root itself, and detachFromDataModel
 * releases the one adapter.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;

import java.util.ConcurrentModificationException;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;

public class FxXmlRootNode implements IFxParamTableEditorTreeNode {

    /**
     * Kept so that getBean can return the model root to code that needs the underlying object
     * rather than its properties.
     */
    private IXmlRootNode nodeBean;

    private ReadOnlyJavaBeanBooleanProperty readOnly;

    public FxXmlRootNode(IXmlRootNode xmlRoot) throws NoSuchMethodException, ConcurrentModificationException {

        nodeBean = xmlRoot;

        // The read-only state comes from the bean's deviceDisconnected getter, so the node reports
        // read-only exactly when that getter returns true. A missing getter throws
        // NoSuchMethodException.
        readOnly = ReadOnlyJavaBeanBooleanPropertyBuilder.create().bean(nodeBean).name("deviceDisconnected").build();
    }

    @Override
    public Object getBean() {
        return nodeBean;
    }

    /**
     * Returns null because the root node carries no type or value; each accessor from here down to
     * readOnlyProperty does the same.
     */
    @Override
    public StringProperty varTypeProperty() {
        return null;
    }

    @Override
    public ReadOnlyStringProperty currentValueProperty() {
        return null;
    }

    @Override
    public StringProperty setupValueProperty() {
        return null;
    }

    @Override
    public StringProperty defaultValueProperty() {
        return null;
    }

    @Override
    public StringProperty descriptionProperty() {
        return null;
    }

    @Override
    public StringProperty unitOfMeasurementProperty() {
        return null;
    }

    @Override
    public IntegerProperty remoteIndexProperty() {
        return null;
    }

    @Override
    public StringProperty copyToSetupLabelProperty() {
        return null;
    }

    @Override
    public StringProperty copyToRemoteLabelProperty() {
        return null;
    }

    @Override
    public StringProperty setupValueLabelProperty() {
        return null;
    }

    @Override
    public ObjectProperty<FxXmlAnnotationsBase> xltpNoteProperty() {
        return null;
    }

    @Override
    public ObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNoteProperty() {
        return null;
    }

    @Override
    public StringProperty displayNameProperty() {
        return null;
    }

    @Override
    public ReadOnlyBooleanProperty readOnlyProperty() {
        return readOnly;
    }

    /**
     * Disposes the only adapter this node owns, leaving the model root itself untouched.
     */
    @Override
    public void detachFromDataModel() {
        readOnly.dispose();
    }

}
