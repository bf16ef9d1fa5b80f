/*
 * Holds the name of the system property for console mode.
 */
package eu.veltanix.xltp.Project;

public interface IXltpConsoleModeSystemProperty{
	public static final String propertyName="eu.veltanix.xltp.consoleMode";
}
