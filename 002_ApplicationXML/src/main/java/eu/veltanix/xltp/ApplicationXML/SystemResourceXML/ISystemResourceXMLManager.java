/*
 * Unmarshals a system resource description from an InputStream into an ISystemResourceRoot tree.
 */
package eu.veltanix.xltp.ApplicationXML.SystemResourceXML;

import java.io.InputStream;

public interface ISystemResourceXMLManager {
	
	public ISystemResourceRoot unmarshalSystemResourceRoot(InputStream inStream);
	

}
