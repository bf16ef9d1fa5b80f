/*
 * Wraps one ISoftScopeSession; ISoftScopeConfiguration reaches the session through it.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeSessionDataWrapper {
	
	public ISoftScopeSession getSoftScopeSession();
	
	public void setSoftScopeSession(ISoftScopeSession session);
	
}
