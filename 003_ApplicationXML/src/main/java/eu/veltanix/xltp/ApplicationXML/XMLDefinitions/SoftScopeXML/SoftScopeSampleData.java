/*
 * One captured sample, written as <sample time="t">value</sample>: the time is an attribute and
 * the value becomes the element's text through XmlValue. A class with an XmlValue property may
 * have attributes beside it but no child elements.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSampleData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeSampleData implements ISoftScopeSampleData
{
	float time;
	
	private float	value;
	
	@XmlAttribute()
	public float getTime(){
		return time;
	}
	
	@Override
	public void setTime(float newTime) {
		time=newTime;
	}
	
	@XmlValue()
	public float getValue() {
	   return value;
	}

	@Override
	public void setValue(float newValue) {
		this.value=newValue;
	}
	
}
