/*
 * Wraps one ISoftScopeGraphData, so a session reaches its graph through an extra level.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeGraphDataWrapper {
	
	public ISoftScopeGraphData getGraph();
	
	public void setGraph(ISoftScopeGraphData graph);
	
}
