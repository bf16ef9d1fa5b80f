/*
 * Binds a single deviceid attribute. The getter name, not the field name, sets the attribute
 * spelling, so the XML reads deviceid in lower case and the matching setter is used when reading.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeDeviceOrigin;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeDeviceOrigin implements ISoftScopeDeviceOrigin
{
	private String deviceId;
	
	@XmlAttribute ()
	public String getDeviceid(){
		return deviceId;		
	}
	
	public void setDeviceid(String newId){
		this.deviceId = newId;
	}
	
}
