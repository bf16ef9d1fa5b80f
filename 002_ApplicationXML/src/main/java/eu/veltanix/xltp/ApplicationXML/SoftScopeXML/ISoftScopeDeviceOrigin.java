/*
 * Holds a single device id string, attached to a dictionary object as its origin.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeDeviceOrigin {
	
	public String getDeviceid();
	
	public void setDeviceid(String deviceid);
	
}
