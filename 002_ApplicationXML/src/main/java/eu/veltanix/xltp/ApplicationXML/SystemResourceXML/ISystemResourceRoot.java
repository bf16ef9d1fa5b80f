/*
 * Top node of a system resource description: one module, a list of power states, and an events
 * object that holds severity codes.
 */
package eu.veltanix.xltp.ApplicationXML.SystemResourceXML;

import java.util.List;

public interface ISystemResourceRoot {
	
	public ISystemResourceModule getModule();
	
	public void setModule(ISystemResourceModule module);
	
	public List<ISystemResourcePowerState> getPowerStates();
	
	public void setPowerStates(List<ISystemResourcePowerState> powerStates);
	
	public ISystemResourceEvents getEvents();
	
	public void setEvents(ISystemResourceEvents events);
	

}
