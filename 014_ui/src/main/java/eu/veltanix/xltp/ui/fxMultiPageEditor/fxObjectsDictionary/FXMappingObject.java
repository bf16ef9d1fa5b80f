/*
 * Holds one PDO mapping entry as JavaFX properties: description, index, subindex, size and
 * position. It can be built from plain values, from a remote device element, as a value copy of
 * another instance, or bound to an object dictionary XML node. For a node, index, subindex and
 * size are derived live from the node's HexValue bytes and position from its SubIndex bytes, so
 * setRawValue updates all three at once. Only that constructor creates the raw-value properties,
 * which getRawValue and setRawValue need.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Wrapper of a mapping entry of TPDO and RPDO objects: index, subindex, size and position of the mapped object.
 *
 */
public class FXMappingObject {
    /**
     * Never bound, so swapping entries has to move the description with setDescription.
     */
    private StringProperty description = new SimpleStringProperty();
    /**
     * Adapts the node's SubIndex bean property, whose first byte becomes the position.
     */
    private JavaBeanObjectProperty<byte[]> indexValueProperty;
    private JavaBeanObjectProperty<byte[]> hexValueProperty;

    private ObjectProperty<Short> index = new SimpleObjectProperty<>();
    private ObjectProperty<Byte> subIndex = new SimpleObjectProperty<>();
    private ObjectProperty<Byte> size = new SimpleObjectProperty<>();
    private ObjectProperty<Byte> position = new SimpleObjectProperty<>();


    public FXMappingObject() {
    }

    public FXMappingObject(String description, Short index, Byte subIndex, Byte size, Byte position) {
        this();
        descriptionProperty().setValue(description);
        indexProperty().setValue(index);
        subIndexProperty().setValue(subIndex);
        sizeProperty().setValue(size);
        positionProperty().setValue(position);
    }

    /**
     * A null size becomes 0 and position always starts at 0. The size is narrowed with byteValue,
     * so for example 32 stays 32.
     */
    public FXMappingObject(IRemoteDeviceMappableElement item) {
        this();
        this.description.setValue(item.getDescription());
        this.index.setValue(item.getIndex());
        this.subIndex.setValue(item.getSubIndex());
        this.size.setValue(item.getSize() != null ? item.getSize().byteValue() : (byte) 0);
        this.position.setValue((byte) 0);
    }

    /**
     * Copies current values only, so the copy keeps no bindings and does not follow later changes
     * to a node.
     */
    public FXMappingObject(FXMappingObject item) {
        this();
        this.description.setValue(item.descriptionProperty().getValue());
        this.index.setValue(item.indexProperty().getValue());
        this.subIndex.setValue(item.subIndexProperty().getValue());
        this.size.setValue(item.sizeProperty().getValue());
        this.position.setValue(item.positionProperty().getValue());
    }

    /**
     * The builder finds the node's HexValue and SubIndex accessors by reflection. A missing
     * accessor raises NoSuchMethodException, which is logged to both the Eclipse log and the
     * global logger; properties built before the failure remain, and no later binding is made.
     */
    public FXMappingObject(IObjectDictionaryObjectXMLNode node) {
        this();
        try {
            hexValueProperty = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(node).name("HexValue").build();
            indexValueProperty = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(node).name("SubIndex").build();

            position.bind(Bindings.createObjectBinding(this::positionIndexValueExtractor, indexValueProperty));

            // raw value layout: index (2 bytes), subindex (1 byte), size (1 byte)
            index.bind(Bindings.createObjectBinding(this::indexExtractor, hexValueProperty));
            subIndex.bind(Bindings.createObjectBinding(this::subindexExtractor, hexValueProperty));
            size.bind(Bindings.createObjectBinding(this::sizeExtractor, hexValueProperty));
        } catch (NoSuchMethodException e) {
            IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Reads the first byte of the SubIndex array, and an empty array throws
     * BufferUnderflowException.
     */
    private Byte positionIndexValueExtractor() {
        return ByteBuffer.wrap(indexValueProperty.get()).get();
    }

    /**
     * ByteBuffer is big-endian by default, so bytes 1A 00 03 20 give index 0x1A00, subindex 3 and
     * size 0x20 (32). Arrays shorter than four bytes make these extractors throw.
     */
    private Short indexExtractor() {
        return ByteBuffer.wrap(hexValueProperty.get()).getShort();
    }

    private Byte subindexExtractor() {
        return ByteBuffer.wrap(hexValueProperty.get()).get(2);
    }

    private Byte sizeExtractor() {
        return ByteBuffer.wrap(hexValueProperty.get()).get(3);
    }

    public byte[] getRawValue() {
        return hexValueProperty.getValue();
    }

    /**
     * Writes through to the node and triggers re-evaluation of the index, subindex and size
     * bindings.
     */
    public void setRawValue(byte[] rawValue) {
        hexValueProperty.setValue(rawValue);
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public ObjectProperty<Short> indexProperty() {
        return index;
    }

    public ObjectProperty<Byte> subIndexProperty() {
        return subIndex;
    }

    public ObjectProperty<Byte> sizeProperty() {
        return size;
    }

    public ObjectProperty<Byte> positionProperty() {
        return position;
    }

    public Byte getPosition() {
        return position.getValue();
    }

    /**
     * On a node-backed instance, position is bound, so this call throws.
     */
    public void setPosition(Byte value) {
        position.setValue(value);
    }

    public Short getIndex() {
        return index.getValue();
    }

    public Byte getSubIndex() {
        return subIndex.getValue();
    }

    public Byte getSize() {
        return size.getValue();
    }

    public String getDescription() {
        return description.getValue();
    }

    public void setDescription(String description) {
        this.description.setValue(description);
    }


}
