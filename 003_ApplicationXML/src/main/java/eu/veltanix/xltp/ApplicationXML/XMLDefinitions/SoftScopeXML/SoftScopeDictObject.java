/*
 * Describes one dictionary object as a flat element typed DictObject. Its name, index, subindex,
 * type, unit, scale, offset, descriptions and bit number are all attributes, and a nested origin
 * element carries the device id. Only annotated getters are bound, so every attribute name comes
 * from its getter, which gives the spellings subindex and offs.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeDeviceOrigin;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeDictObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name="DictObject")
public class SoftScopeDictObject implements ISoftScopeDictObject
{

	private String name;
	
	private int index;
	
	private int subIndex;
	
	private int type;
	
	private String um;
	
	private float scale;
	
	private float offs;
	
	private String shortDescr;
	
	private String descr;
	
	private int bitNumber;
	
	/**
	 * This field has package access while the others are private. It is still bound only through
	 * getOrigin and setOrigin because field access is off.
	 */
	ISoftScopeDeviceOrigin origin;
	
	@XmlAttribute ()
	public String getName() {
		return name;
	}

	public void setName(String newName) {
		this.name=newName;
	}
	
	@XmlAttribute ()
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int newIndex){
		this.index=newIndex;
	}
	
	@XmlAttribute ()
	public int getSubindex() {
		return subIndex;
	}
	
	public void setSubindex(int newIndex){
		this.subIndex=newIndex;
	}

	@XmlAttribute ()
	public int getType() {
		return type;
	}
	
	public void setType(int newType){
		this.type = newType;
	}
	
	@XmlAttribute ()
	public String getUm() {
		return um;
	}
	
	public void setUm(String newUM){
		this.um=newUM;
	}

	@XmlAttribute ()
	public float getScale() {
		return scale;
	}
	
	public void setScale(float newScale){
		this.scale=newScale;
	}
	
	@XmlAttribute ()
	public float getOffs(){
		return offs;
	}
	
	public void setOffs(float newOffset){
		this.offs=newOffset;
	}

	@XmlAttribute ()
	public String getShortDescr() {
		return shortDescr;
	}
	
	public void setShortDescr(String newDescr){
		this.shortDescr=newDescr;
	}
	
	@XmlAttribute ()
	public String getDescr() {
		return descr;
	}

	public void setDescr(String newDescr) {
		this.descr=newDescr;
	}

	@XmlAttribute ()
	public int getBitNumber() {
		return bitNumber;
	}
	
	public void setBitNumber(int newNumber){
		this.bitNumber=newNumber;
	}

		
	/**
	 * The declared type is the interface, so SoftScopeDeviceOrigin is named as the class to create
	 * when reading. The child element is called origin after the getter.
	 */
	@XmlElement(type = SoftScopeDeviceOrigin.class)
	public ISoftScopeDeviceOrigin getOrigin() {
		return origin;
	}

	public void setOrigin(ISoftScopeDeviceOrigin newOrigin) {
		this.origin = newOrigin;
	}

}
