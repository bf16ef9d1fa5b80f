/*
 * Holds the identifier strings of three project natures, which all share the same package prefix.
 */
package eu.veltanix.xltp.Project;

public interface ICProjectSupport{
	public static final String xltpNature = "eu.veltanix.xltp.Project.provider.XltpNature";
	public static final String xltpCNature = "eu.veltanix.xltp.Project.provider.XltpCNature";
	public static final String xltpCanOpenNature = "eu.veltanix.xltp.Project.provider.XltpCANOpenNature";
}
