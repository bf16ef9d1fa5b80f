/*
 * Holds the identifier of a system status marker type and the names of its attributes for resource
 * name, alarm state, power state and device name.
 */
package eu.veltanix.xltp.Project;

public interface IXltpSystemStatusMarkers {

	public static final String MARKER_IDENTIFIER = "eu.veltanix.xltp.project.api.SystemStatusMarker"; //$NON-NLS-1$

	public static final String MARKER_RESOURCE_NAME_ATTRIBUTE_ID = "ResourceName"; //$NON-NLS-1$

	public static final String MARKER_ALARM_STATE_ATTRIBUTE_ID = "AlarmState"; //$NON-NLS-1$

	public static final String MARKER_POWER_STATE_ATTRIBUTE_ID = "PowerState"; //$NON-NLS-1$

	public static final String MARKER_DEVICE_NAME_ATTRIBUTE_ID = "DeviceName"; //$NON-NLS-1$

}
