/*
 * Holds the list of severity codes that a system resource root exposes as its events.
 */
package eu.veltanix.xltp.ApplicationXML.SystemResourceXML;

import java.util.List;

public interface ISystemResourceEvents {
	
	List<ISystemResourceSeverityCode> getSeverityCodes();
	
	void setSeverityCodes(List<ISystemResourceSeverityCode> severityCodes);
	
}
