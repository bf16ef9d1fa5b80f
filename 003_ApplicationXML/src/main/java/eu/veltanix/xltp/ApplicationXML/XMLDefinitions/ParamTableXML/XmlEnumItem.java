/*
 * Holds one item of an enumeration as a JAXB-bound node, carrying its name, its numeric index, a
 * unique ID and two annotation notes. The index is stored in the inherited arrayIndex field and
 * can only be changed through setEnumItemIndex, because the array-oriented setters throw Error.
 * Most setters build a property change event from the old value, store the new one and fire the
 * event through the inherited pcs. setSourceFile and setNodeFullyQualifiedName store their value
 * without firing. Replacing a note moves every listener registered here onto the new note.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlBaseVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlParamTablePropertyChange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound under the XML type name enumItem, with element order fixed by propOrder and instances
 * created by the named ObjectFactory method; only annotated members are mapped.
 */
@XmlType(name = "enumItem", propOrder = {
    "enumItemName",  "enumItemIndex",
	"xltpUID",
	"xltpNote",
	"xltpCANOpenNote"
}, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlEnumItem")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlEnumItem extends XmlAbstractItem implements IXmlEnumItem, IXmlCommonInterface {

	// ------------------------------------------------------------
	// METHODS TO TRAVERSE THE MODEL
	// ------------------------------------------------------------
	@Override
	public String getNodeNameIdentifier() {
		// Joins name and index with a colon, e.g. name "Red" and index 2 give "Red:2".
		return getEnumItemName() + ':' + getEnumItemIndex();
	}
	
	// ------------------------------------------------------------
	// METHODS DEFINING ACCESSORS TO XML TAGS
	// ------------------------------------------------------------

	@Override
	@XmlElement(name = "enumItemName")
	public String getEnumItemName() {
		return name;
	}

	@Override
	@XmlElement(name = "enumItemIndex")
  public int getEnumItemIndex() {
    // The index reuses the inherited arrayIndex field, and setEnumItemIndex is the only setter
    // here that writes it.
    return arrayIndex;
  }
  
	// ------------------------------------------------------------
	// METHODS DEFINING ACCESSORS TO SPECIFIC ATTRIBUTES
	// ------------------------------------------------------------

	@Override
	public int getArraySize() {
		// An item is not an array, so the size is fixed at -1.
		return -1;
	}

  @Override
  public void accept(IXltpXmlBaseVisitor baseVisitor) {

    baseVisitor.visit(this);    
  }

  @Override
	@XmlID
	@XmlElement(name = "xltpUID")
	public String getXltpUID() {
		// XmlID makes this UID the key JAXB uses to resolve IDREF references to the item.
		return xltpUID;
	}
	
	
	
  @Override
	public String getXltpQualifier() {
		return xltpQualifier;
	}

	@Override
	@XmlElement(name = "xltpNote", type = XmlAnnotationsBase.class)
	public IXmlAnnotationsBase getXltpNote() {
		return xltpNote;
	}

	@Override
	@XmlElement(name = "xltpCANOpenNote", type = XmlAnnotationsCANOpen.class)
  public IXmlAnnotationsCANOpen getXltpCANOpenNote() {
    return xltpCANOpenNote;
  }

  @XmlTransient
	@XmlElement(name = "sourceFile")
  public String getSourceFile() {
    return sourceFile;
  }

  // ------------------------------------------------------------
	// METHODS DEFINING MUTATORS TO XML TAGS
	// ------------------------------------------------------------
  public void setType(String newType) {
		// An item has no type of its own, so setType, setArraySize and setArrayIndex all throw
		// Error instead of storing anything.
		throw new java.lang.Error("EnumItem : Impossible to set type here");
	}
  public void setArraySize(int newSize) {
    throw new java.lang.Error("EnumItem : Impossible to set array size here");
  }
  public void setArrayIndex(int newIndex) {
    throw new java.lang.Error("EnumItem : Impossible to set array index here");
  }
	@Override
  public void setSourceFile(String fileName) {
    sourceFile = fileName;   
  }

	public void setName(String enumItemName) {
		this.setEnumItemName(enumItemName);
	}
	
  public void setEnumItemName(String enumItemName) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "enumItemName", this.name, enumItemName);
    this.name = enumItemName;
    pcs.firePropertyChange(pce);
  }

  public void setEnumItemIndex(int index) {
    // The event is built before the assignment so it carries the previous index; the ints are
    // boxed into the event.
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "enumItemIndex", this.arrayIndex, index);
    this.arrayIndex = index;
    pcs.firePropertyChange(pce);
  }
 

  public void setRemoteIndex(int remoteIndex) {
  }

	@Override
	public void setXltpUID(String xltpUID) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "xltpUID", this.xltpUID, xltpUID);
    this.xltpUID = xltpUID;
    pcs.firePropertyChange(pce);
	}

  @Override
  public void setXltpQualifier(String xltpQualifier) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "xltpQualifier", this.xltpQualifier, xltpQualifier);
    this.xltpQualifier = xltpQualifier;
    pcs.firePropertyChange(pce);
  }
  
	@Override
	public void setNodeFullyQualifiedName(String nodeFullyQualifiedName) {
    // The value is stored without firing an event, unlike the definition's version of this setter.
    this.nodeFullyQualifiedName = nodeFullyQualifiedName;
	}

	@Override
	public void setXltpNote(IXmlAnnotationsBase xltpNote) {
	  // Moves each listener from the old note to the new one. While any listener is registered,
	  // both notes must be non-null, or the call on null throws NullPointerException.
	  for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
	    ((IXmlParamTablePropertyChange)this.xltpNote).removePropertyChangeListener(listener);
	    ((IXmlParamTablePropertyChange)xltpNote).addPropertyChangeListener(listener);
	  }
	  PropertyChangeEvent pce = new PropertyChangeEvent(this, "xltpNote", this.xltpNote, xltpNote);
	  this.xltpNote = xltpNote;
	  pcs.firePropertyChange(pce);
	}

  public void setXltpCANOpenNote(
      IXmlAnnotationsCANOpen xltpCANOpenNote) {

	  // Applies the same listener hand-over as setXltpNote, here to the CANOpen note.
	  for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
	    ((IXmlParamTablePropertyChange)this.xltpCANOpenNote).removePropertyChangeListener(listener);
	    ((IXmlParamTablePropertyChange)xltpCANOpenNote).addPropertyChangeListener(listener);
    }
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "xltpCANOpenNote", this.xltpCANOpenNote, xltpCANOpenNote);
    this.xltpCANOpenNote = xltpCANOpenNote;
    pcs.firePropertyChange(pce);
  }

}
