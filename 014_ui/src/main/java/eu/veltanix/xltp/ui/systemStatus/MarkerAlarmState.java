/*
 * Shows the AlarmState attribute of a marker-view item as a table cell. It reads an
 * IXmlAnnotationsEvent from the marker and looks up that event's severity code in the marker's
 * project through the inherited sysresService. It then returns the event description and sets
 * cellColor and iconImage from the severity node's background color and icon.
 */
package eu.veltanix.xltp.ui.systemStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Marker for Alarm state attribute
 *
 */
public class MarkerAlarmState extends AbstractStateMarker {
	
	/**
	 * Getting attribute value from marker
	 * @return		value of alarm state
	 */
	public String getValue(MarkerItem item)
	{
		String result = null;
		// Only items whose runtime class is named MarkerEntry are read; for any other item result
		// stays null and an empty string is returned.
		if (item.getClass().getSimpleName().equals("MarkerEntry")) {
			try {
				Object event = item.getMarker().getAttribute("AlarmState");
				if ((null != event) && (event instanceof IXmlAnnotationsEvent)) {
					IResource markRes = item.getMarker().getResource();
					String alarmDescription = ((IXmlAnnotationsEvent) event).getEventDescription();
					String alarmCode = ((IXmlAnnotationsEvent) event).getEventSeverity();
					if (alarmCode != null) {
						ISystemResourceSeverityCode alarmSeverity =
								sysresService.findAlarmSeverityNode(markRes.getProject(), alarmCode);
						// A severity code that finds no node for the project gives an empty cell
						// with a white background and no icon.
						if (alarmSeverity != null) {
							result = alarmDescription;
							cellColor = convertCellColor(alarmSeverity.getBgColor());
							iconImage = getIconImage(markRes.getProject(), alarmSeverity.getIcon());
						} else {
							result = "";
							cellColor = getWhiteColor();
							iconImage = null;
						}
					}
				} else {
					result = "";
					cellColor = getWhiteColor();
					iconImage = null;
				}
			} catch (CoreException e) {
				// A CoreException from the marker calls is logged to both the plugin log and the
				// global logger, and the method then returns an empty string.
				final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		return (result != null) ? result : "";
	}

	@Override
	protected String getAttributeName() {
		return "AlarmState";
	}
}
