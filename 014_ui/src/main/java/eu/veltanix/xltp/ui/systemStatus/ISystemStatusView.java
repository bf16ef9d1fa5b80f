package eu.veltanix.xltp.ui.systemStatus;

import org.eclipse.ui.IPageLayout;

/**
 * Interface containing the identifiers of the system status view.
 *
 */
public interface ISystemStatusView extends IPageLayout {
	
	// marker content generator id
	public static final String SYSTEM_STATUS_VIEW_GENERATOR = "eu.veltanix.xltp.ui.systemStatusMarkerContentGenerator";
	
	// view id
	public static final String SYSTEM_STATUS_VIEW = "eu.veltanix.xltp.ui.SystemStatusView";
}
