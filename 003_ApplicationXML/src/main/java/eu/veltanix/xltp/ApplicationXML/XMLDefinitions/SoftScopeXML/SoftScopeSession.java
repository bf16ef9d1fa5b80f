/*
 * Groups everything recorded for one scope session: the communication settings string, the target
 * limits, the session setup with its track list, and the captured graph under a data element. The
 * session itself is reached as the softScopeSession child of the configuration's data element. It
 * therefore sits between the root and both the setup and the captured values.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeGraphDataWrapper;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSession;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSessionData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTarget;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeSession implements ISoftScopeSession
{

	private String commSettings;
	
	private ISoftScopeTarget target;
	
	private ISoftScopeSessionData session;
	
	private ISoftScopeGraphDataWrapper dataWrapper;

	@XmlElement()
	public String getCommSettings() {
		return commSettings;
	}

	public void setCommSettings(String newSettings){
		this.commSettings=newSettings;
	}
	
	@XmlElement()
	public ISoftScopeTarget getTarget() {
		return target;
	}

	@Override
	public void setTarget(ISoftScopeTarget targetValue) {
		this.target=targetValue;
	}
	
	@XmlElement()
	public ISoftScopeSessionData getSession() {
		return session;
	}

	@Override
	public void setSession(ISoftScopeSessionData newSessionData) {
		this.session=newSessionData;
	}
	
	/**
	 * This element is named data after the getter. The wrapper class adds a graph level, so
	 * samples sit at data/graph/tracks/track/samples/sample below this element.
	 */
	@XmlElement(type = SoftScopeGraphDataWrapper.class)
	public ISoftScopeGraphDataWrapper getData() {
		return dataWrapper;
	}

	@Override
	public void setData(ISoftScopeGraphDataWrapper newGraph) {
		this.dataWrapper=newGraph;
	}
	
}
