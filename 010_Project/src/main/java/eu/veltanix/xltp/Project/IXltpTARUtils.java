/*
 * Declares no members, so it acts only as a type.
 */
package eu.veltanix.xltp.Project;

public interface IXltpTARUtils {
}
