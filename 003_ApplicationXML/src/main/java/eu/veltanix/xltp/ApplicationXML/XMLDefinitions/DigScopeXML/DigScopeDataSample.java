/*
 * One scope sample: a time stamp as the time attribute and raw bytes as the element's hex text.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataSample;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "", propOrder = { 
	    "time", 
        "value" 
    }, factoryClass=ObjectFactory.class, factoryMethod="createIDigScopeDataSample")
@XmlAccessorType(XmlAccessType.NONE)
public class DigScopeDataSample implements IDigScopeDataSample {
	private static final long serialVersionUID = 6353557471567631575L;
	// Written as the time attribute through its getter, which overrides an interface method.
	private float time;
	// HexBinaryAdapter turns these bytes into a hex string for the element text and parses them
	// back when reading, so bytes 0x0A and 0xFF become 0AFF. The array is stored and returned
	// without copying.
	private byte[] value;
	/**
	 * @return the time
	 */
	@Override
	@XmlAttribute
	public float getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(float time) {
		this.time = time;
	}
	/**
	 * @return the value, marshalled as hex binary
	 */
	@Override
	@XmlValue
	@XmlJavaTypeAdapter( HexBinaryAdapter.class )
	public byte[] getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(byte[] value) {
		this.value = value;
	}
    	
}
