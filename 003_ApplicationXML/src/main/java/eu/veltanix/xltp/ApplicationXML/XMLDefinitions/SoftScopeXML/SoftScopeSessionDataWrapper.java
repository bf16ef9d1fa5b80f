/*
 * Wraps one session so that it appears as a softScopeSession element, named after the getter,
 * inside the configuration's data element. SoftScopeSession is named as the class to build on
 * reading, because the property is typed by its interface.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSession;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSessionDataWrapper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeSessionDataWrapper implements ISoftScopeSessionDataWrapper
{
	private ISoftScopeSession session;

	  @XmlElement(type = SoftScopeSession.class)
	  public ISoftScopeSession getSoftScopeSession()
	  {
	    return session;
	  }

	@Override
	public void setSoftScopeSession(ISoftScopeSession newSession) {
		this.session=newSession;		
	}
}
