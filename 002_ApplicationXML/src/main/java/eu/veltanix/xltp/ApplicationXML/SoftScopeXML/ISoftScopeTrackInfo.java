/*
 * Links a session track entry to the ISoftScopeDictObject that describes it.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeTrackInfo {
	
	public ISoftScopeDictObject getDictObject();
	
	public void setDictObject(ISoftScopeDictObject dictObject);
	
}
