/*
 * Shows the PowerState attribute of a marker-view item as a table cell. An Integer state is looked
 * up in the marker's project through the inherited sysresService, and the matching power-state
 * node supplies the returned text, cellColor and iconImage. Color and icon are cleared before each
 * marker read, so a missing, non-Integer or unmatched state leaves them null.
 */
package eu.veltanix.xltp.ui.systemStatus;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourcePowerState;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Marker for Power state attribute
 *
 */
public class MarkerPowerState extends AbstractStateMarker {

	/**
	 * Getting attribute value from marker
	 * @return		value of power state 
	 */
	public String getValue(MarkerItem item)
	{
		String result = null;
		if (item.getClass().getSimpleName().equals("MarkerEntry")) {
			try {
				result = null;
				cellColor = null;
				iconImage = null;
				Object state = item.getMarker().getAttribute("PowerState");
				if ((null != state) && (state instanceof Integer)) {
					IResource markRes = item.getMarker().getResource();
					int stateValue = ((Integer) state).intValue();
					// For example, a value of 3 is passed to findPowerStateNode, while -1 skips
					// the lookup and gives a white cell with empty text.
					if (stateValue >= 0) {
						ISystemResourcePowerState powerState =
								this.sysresService.findPowerStateNode(markRes.getProject(), stateValue);
						if (powerState != null) {
							result = powerState.getText();
							cellColor = convertCellColor(powerState.getBgColor());
							iconImage = getIconImage(markRes.getProject(), powerState.getIcon());
						}
					} else {
						result = null;
						cellColor = getWhiteColor();
						iconImage = null;
					}
				}
			} catch (CoreException e) {
				final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// A null result from an unmatched node, a non-Integer attribute or a caught CoreException
		// becomes an empty string.
		return (result != null) ? result : "";
	}

	@Override
	protected String getAttributeName() {
		return "PowerState";
	}
}
