/*
 * Holds one enumeration type of the parameter table as a JAXB-bound node: its simple name, its
 * type name, its ordered list of items, a unique ID and two annotation notes. All of these are
 * read and written through the annotated getters, because field access is switched off. Each
 * event-firing setter builds a property change event from the old value, stores the new one and
 * then fires it through the inherited pcs. Setters that replace child objects first move every
 * listener registered here from the old child onto the new one. findEnumItem resolves an item
 * either by its index or by its name.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlBaseVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlParamTablePropertyChange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB writes the elements in this propOrder and creates instances through the named ObjectFactory
 * method; with XmlAccessType.NONE only members carrying an annotation are bound.
 */
@XmlType(propOrder = {
    "enumSimpleName", 
    "enumTypeName",
    "enumItems",  
    "xltpUID",
    "xltpNote",
    "xltpCANOpenNote"
}, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlEnumDefinition")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlEnumDefinition extends XmlAbstractItem implements IXmlEnumDefinition {

	// ------------------------------------------------------------
	// ATTRIBUTS
	// ------------------------------------------------------------

	private List<IXmlEnumItem> enumItems = new ArrayList<IXmlEnumItem>();
	
	// ------------------------------------------------------------
	// METHODS TO TRAVERSE THE MODEL
	// ------------------------------------------------------------
	@Override
	public String getNodeNameIdentifier() {
		// Joins type name and simple name with a colon, e.g. type "T" and name "N" give "T:N".
		return getEnumTypeName() + ':' + getEnumSimpleName();
	}
	
	// ------------------------------------------------------------
	// METHODS DEFINING ACCESSORS TO XML TAGS
	// ------------------------------------------------------------
	@Override
	@XmlElement(name = "enumSimpleName")
	public String getEnumSimpleName() {
		// setName forwards to setEnumSimpleName, so both of them change the value returned here.
		return getName();
	}

	@Override
  @XmlElement(name = "enumTypeName")
	public String getEnumTypeName() {
		// The type name is kept in the inherited type field, which setType also reaches by
		// forwarding to setEnumTypeName.
		return type;
	}
	
	@Override
	@XmlElementWrapper(name = "enumItems")
	@XmlElement(name = "enumItem", type=XmlEnumItem.class)
	public List<IXmlEnumItem> getEnumItems() {
		// Returns the live list, so items added through it fire no enumItems event and are not
		// given the listeners registered here; setEnumItems does both.
		return enumItems;
	}

	@Override
  public void accept(IXltpXmlBaseVisitor baseVisitor) {

    baseVisitor.visit(this);    
  }
	// ------------------------------------------------------------
	// METHODS DEFINING ACCESSORS TO SPECIFIC ATTRIBUTES
	// ------------------------------------------------------------

	@Override
	public int getArraySize() {
		// An enum definition is not an array: the size is fixed at -1 and setArraySize refuses any
		// change.
		return -1;
	}

	@Override
	public IXmlEnumItem findEnumItem(String valueToFind) {
		// The input is tried as a number first; the lookup is done by name only when parsing
		// fails, which includes null because parseInt throws NumberFormatException for it.
		int index = -1;
		boolean indexedByName = false;
		try {
			index = Integer.parseInt(valueToFind);
		} catch (NumberFormatException e) {
			indexedByName = true;
		}
		IXmlEnumItem result = null;
		// Returns the first matching item, or null if none matches. Example: "3" matches the item
		// with index 3 and never an item named "3", while "Red" is compared by name. A null input
		// goes to the name branch, matches nothing and yields null.
		for (IXmlEnumItem item : this.getEnumItems()) {
			if (indexedByName && item.getEnumItemName().equals(valueToFind)) {
				result = item;
				break;
			} else if (!indexedByName && item.getEnumItemIndex() == index) {
				result = item;
				break;
			}
		} 
		return result;
	}

	@Override
	@XmlID
	@XmlElement(name = "xltpUID")
	public String getXltpUID() {
		// XmlID makes this UID the key JAXB uses to resolve IDREF references to this node.
		return xltpUID;
	}
	
	@Override
	public String getXltpQualifier() {
		return xltpQualifier;
	}
	
	@Override
  @XmlTransient
	@XmlElement(name = "sourceFile")
	public String getSourceFile() {
		return sourceFile;
	}

	@Override
	public String getNodeFullyQualifiedName() {
		return nodeFullyQualifiedName;
	}

	@Override
	@XmlElement(name = "xltpNote",  type = XmlAnnotationsBase.class)
	public IXmlAnnotationsBase getXltpNote() {
		return xltpNote;
	}

	@Override
	@XmlElement(name = "xltpCANOpenNote", type = XmlAnnotationsCANOpen.class)
	public IXmlAnnotationsCANOpen getXltpCANOpenNote() {
		return xltpCANOpenNote;
	}

	
	// ------------------------------------------------------------
	// METHODS DEFINING MUTATORS TO XML TAGS
	// ------------------------------------------------------------
	public void setType(String newType) {
		this.setEnumTypeName(newType);
	}

	public void setArraySize(int newSize) {
		// Throwing Error keeps the array size at its fixed -1.
		throw new java.lang.Error("EnumDefinition	: Impossible to set array size here");
	}
  public void setArrayIndex(int newIndex) {
    throw new java.lang.Error("EnumDefinition	: Impossible to set array index here");
  }
	@Override
	public void setSourceFile(String newFile) {
		// Unlike the other setters in this class, this one fires no property change event.
		sourceFile = newFile;
	}

	public void setName(String name) {
		this.setEnumSimpleName(name);
	}
	
  public void setEnumSimpleName(String enumName) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "enumSimpleName", this.name, enumName);
    this.name = enumName;
    pcs.firePropertyChange(pce);
  }

  public void setEnumTypeName(String type) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "enumTypeName", this.type, type);
    this.type = type;
    pcs.firePropertyChange(pce);
  }
  
  public void setRemoteIndex(int remoteIndex) {
  }

  public void setEnumItems(List<IXmlEnumItem> enumItems) {
    // Each listener registered here is moved from every old item to every new item before the
    // swap, so item-level changes keep reaching the same listeners. Every item must implement
    // IXmlParamTablePropertyChange, and while any listener is registered a null list throws
    // NullPointerException.
    for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
      for (IXmlEnumItem enumItem : this.enumItems) {
        ((IXmlParamTablePropertyChange) enumItem).removePropertyChangeListener(listener);
      }
      for (IXmlEnumItem enumItem : enumItems) {
        ((IXmlParamTablePropertyChange) enumItem).addPropertyChangeListener(listener);
      }
    }
    // The event is built before the assignment so that it carries the old list as its old value.
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "enumItems", this.enumItems, enumItems);
    this.enumItems = enumItems;
    pcs.firePropertyChange(pce);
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
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "nodeFullyQualifiedName", this.nodeFullyQualifiedName,
        nodeFullyQualifiedName);
    this.nodeFullyQualifiedName = nodeFullyQualifiedName;
    pcs.firePropertyChange(pce);
	}

  @Override
  public void setXltpNote(IXmlAnnotationsBase xltpNote) {
    // Moves each listener from the old note to the new one. While any listener is registered, both
    // notes must be non-null, or the call on null throws NullPointerException.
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
