/*
 * Names a parameter that an event refers to, together with its index and remote index, as a
 * JAXB-bound object whose three elements are written in propOrder. Each setter builds a property
 * change event holding the old value, stores the new one and then fires the event through the pcs
 * inherited from XmlParamTablePropertyChange, so listeners receive both values.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;

import java.beans.PropertyChangeEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only the annotated getters are bound, and their element names default to the property names
 * listed in propOrder.
 */
@XmlType(name = "eventParamReference", propOrder = {
		"paramName", 
		"paramIndex", 
    "paramRemoteIndex"
}, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlEventParamReference")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlEventParamReference extends XmlParamTablePropertyChange implements
IXmlEventParamReference {

  // Attributes
  // --------------------------
  private String paramName;
  private int paramIndex;
  private int paramRemoteIndex;

	// Methods defining accessors to XML tags
	// --------------------------
	@XmlElement
	public String getParamName() {
		return paramName;
	}
		
	@XmlElement
	public int getParamRemoteIndex() {
		return paramRemoteIndex;
	}

	@XmlElement
	public int getParamIndex() {
		return paramIndex;
	}
	
	
	// Methods defining mutators to specific attributes
	// -------------------------------

	public void setParamName(String newParamName) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "paramName", this.paramName, newParamName);
    this.paramName = newParamName;
    pcs.firePropertyChange(pce);
	}
	
	public void setParamRemoteIndex(int paramRemoteIndex) {
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "paramRemoteIndex", this.paramRemoteIndex, paramRemoteIndex);
    this.paramRemoteIndex = paramRemoteIndex;
    pcs.firePropertyChange(pce);
	}

	public void setParamIndex(int paramIndex) {
    // Creating the event before the assignment is what keeps the old index in it; reversing the
    // order would report the new value as both old and new.
    PropertyChangeEvent pce = new PropertyChangeEvent(this, "paramIndex", this.paramIndex, paramIndex);
    this.paramIndex = paramIndex;
    pcs.firePropertyChange(pce);
	}

}
