/*
 * Lists the three kinds of change that can happen to a project resource: added, changed or
 * removed.
 */
package eu.veltanix.xltp.Project;

public enum EXltpProjectResourceChangeType {
	RESOURCE_ADDED, 
	RESOURCE_CHANGED, 
	RESOURCE_REMOVED
}
