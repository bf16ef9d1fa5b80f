/*
 * Top of a soft-scope configuration: a template string, an int version, and a wrapper that leads
 * to the session.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeConfiguration {
	
	public String getTemplate();
	
	public void setTemplate(String template);
	
	public int getVersion();
	
	public void setVersion(int version);
	
	ISoftScopeSessionDataWrapper getData();
	
	void setData(ISoftScopeSessionDataWrapper data);
	
}
