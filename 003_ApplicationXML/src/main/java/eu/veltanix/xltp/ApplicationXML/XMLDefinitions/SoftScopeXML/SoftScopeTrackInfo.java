/*
 * Links a session track to a dictionary object through a single child element. That element is
 * explicitly named DictObject rather than taking its name from the getter, and SoftScopeDictObject
 * is given as the class to build when reading it.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeDictObject;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTrackInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeTrackInfo implements ISoftScopeTrackInfo
{
	private ISoftScopeDictObject dictObject;

	@XmlElement(name="DictObject" , type = SoftScopeDictObject.class)
	public ISoftScopeDictObject getDictObject() {
		return dictObject;
	}

	public void setDictObject(ISoftScopeDictObject newDictObject){
		this.dictObject=newDictObject;
	}
	
}
