package eu.veltanix.xltp.ui.systemStatus;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Marker for Device name attribute
 *
 */
public class MarkerDeviceName extends MarkerField {

	/**
	 * Getting attribute value from marker
	 * @return		device name of the marker, or "UNKNOWN" if not set
	 */
	public String getValue(MarkerItem item)
	{
		return item.getAttributeValue("DeviceName", "UNKNOWN");
	}
	
	/**
	 * Setting columns to default width
	 * @param control
	 * @return		width of column (200)
	 */
	public int getDefaultColumnWidth(Control control) {
		return 200;
	}
}
