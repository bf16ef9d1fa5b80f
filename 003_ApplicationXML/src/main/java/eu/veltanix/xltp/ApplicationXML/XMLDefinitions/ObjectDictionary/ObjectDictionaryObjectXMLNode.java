/*
 * Binds one object dictionary entry: Index, SubIndex and HexValue elements carried as hexBinary
 * text, plus an ismappable attribute. Of the setters, only setSubIndex and setHexValue notify
 * listeners through the inherited PropertyChangeSupport; index and mappability change without any
 * event.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;

import java.beans.PropertyChangeEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(	
		propOrder = { "index", "subIndex", "hexValue", "isMappable" },
		factoryClass = ObjectFactory.class,
		factoryMethod = "createIObjectDictionaryObjectXMLNode"
		)
@XmlAccessorType(XmlAccessType.NONE)
public class ObjectDictionaryObjectXMLNode extends AbstractObjectDictionaryXMLNode implements IObjectDictionaryObjectXMLNode {

	private boolean mappable;
	private byte[] index;
	private byte[] subIndex;
	private byte[] hexValue;

	// HexBinaryAdapter writes two hex digits per byte and parses them back, so the bytes {0x10,
	// 0x18} appear as 1018.
	@XmlSchemaType(name = "hexBinary")
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
	@XmlElement(name = "Index")
	public byte[] getIndex() {
		return index;
	}

	public void setIndex(byte[] index) {
		this.index = index;
	}

	@XmlSchemaType(name = "hexBinary")
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
	@XmlElement(name = "SubIndex")
	public byte[] getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(byte[] subIndex) {
		// The event is built before the assignment so it carries the previous array as the old
		// value. PropertyChangeSupport skips events whose old and new values are equal and
		// non-null, and arrays compare by identity. Passing the same array instance therefore
		// notifies nobody, while a new array with identical contents still fires.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "SubIndex", this.subIndex, subIndex);
		this.subIndex = subIndex;
		this.pcs.firePropertyChange(event);
	}

	@XmlSchemaType(name = "hexBinary")
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
	@XmlElement(name = "HexValue")
	public byte[] getHexValue() {
		return hexValue;
	}

	public void setHexValue(byte[] hexValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "HexValue", this.hexValue, hexValue);
		this.hexValue = hexValue;
		this.pcs.firePropertyChange(event);
	}

	@Override
	@XmlAttribute(name = "ismappable")
	@XmlJavaTypeAdapter(isMappableAdapter.class)
	public boolean getIsMappable(){
		return mappable;
	}

	public void setIsMappable(boolean mappable){
			this.mappable = mappable;
	}
}
