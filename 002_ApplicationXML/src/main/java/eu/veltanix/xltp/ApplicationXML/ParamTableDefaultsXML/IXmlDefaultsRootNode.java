/*
 * Defaults root holding a String identifier and a map from String keys to String values.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML;

import java.util.Map;

public interface IXmlDefaultsRootNode {
	public String getUUID();
	public void setUUID(String uuid);
	public Map<String, String> getParameters();
	public void setParameters(Map<String, String> parameters);

}
