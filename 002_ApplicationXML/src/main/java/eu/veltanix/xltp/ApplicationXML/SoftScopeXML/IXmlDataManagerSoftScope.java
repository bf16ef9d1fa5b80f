/*
 * Unmarshals a soft-scope configuration from a file path into its ISoftScopeConfiguration root.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface IXmlDataManagerSoftScope {
	
	ISoftScopeConfiguration unmarshallRootFromFile(String path);
	
}
