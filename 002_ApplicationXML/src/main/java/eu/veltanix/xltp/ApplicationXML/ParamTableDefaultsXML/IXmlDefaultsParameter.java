/*
 * A single defaults entry made of a String name and a String value.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML;

public interface IXmlDefaultsParameter {
	public String getName();
	public void setName(String name);
	public String getValue();
	public void setValue(String value);
}
