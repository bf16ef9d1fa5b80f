/*
 * Declares a public class in the archive utilities package that holds no members.
 */
package eu.veltanix.xltp.Project.archiveUtils;

public class XltpTARUtils{
}
