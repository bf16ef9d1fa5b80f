/*
 * Describes a system resource module with five string properties: version, target, subTarget,
 * verbose and uuid, each with a getter and setter.
 */
package eu.veltanix.xltp.ApplicationXML.SystemResourceXML;

public interface ISystemResourceModule {
		
	String getVersion();
	
	void setVersion(String version);
	
	String getTarget();
	
	void setTarget(String target);
	
	String getSubTarget();
	
	void setSubTarget(String subTarget);
	
	String getVerbose();
	
	void setVerbose(String verbose);
	
	String getUuid();
	
	void setUuid(String uuid);
	
}
