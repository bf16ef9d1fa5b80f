/*
 * Ties a soft-scope session together: a comm-settings string, the target limits, the setup held in
 * ISoftScopeSessionData, and the graph data behind a wrapper.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeSession {
	
	public String getCommSettings();
	
	public void setCommSettings(String commSettings);
	
	public ISoftScopeTarget getTarget();
	
	public void setTarget(ISoftScopeTarget target);
	
	public ISoftScopeSessionData getSession();
	
	public void setSession(ISoftScopeSessionData session);
	
	public ISoftScopeGraphDataWrapper getData();
	
	public void setData(ISoftScopeGraphDataWrapper data);
	
}
