package eu.veltanix.xltp.ui.systemStatus;

import eu.veltanix.xltp.DeviceCommunication.ISystemResourceService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.ui.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Class for defining marker column of wanted column position in 
 * system status marker view.
 *
 */
public abstract class AbstractStateMarker extends MarkerField {
	
	protected ISystemResourceService sysresService;
	protected IXltpProjectPreferences prefService;
	
	// image for putting in tree item 
	protected Image iconImage;
	
	// background color of tree item
	protected Color cellColor;
	
	/**
	 * Constructor for abstract statemarker class.
	 * Finding services by OSGi.
	 */
	public AbstractStateMarker() {
		
		BundleContext context = Activator.getContext();
	    /*
	     * ISystemResourceService
		 */
		ServiceReference<ISystemResourceService> sysresRef = context
				.getServiceReference(ISystemResourceService.class);
		sysresService = context.getService(sysresRef);
		
		/*
		 * IXltpProjectPreferences
		 */
		ServiceReference<IXltpProjectPreferences> prefServiceRef =
				context.getServiceReference(IXltpProjectPreferences.class);
		prefService = context.getService(prefServiceRef);
	}
	
	/**
	 * Method for retrieving the name of the marker attribute shown in this column.
	 * @return	name of the marker attribute
	 */
	protected abstract String getAttributeName();
	
	/**
	 * Method for updating system status tree columns.
	 * Setting background color of column.
	 * Settting icon image.
	 * Setting text of column.
	 */
	public void update(ViewerCell cell) {
		MarkerItem item = (MarkerItem) cell.getElement();
		String text = (String) getValue(item);
		cell.setBackground(cellColor);
		cell.setImage(iconImage);
		cell.setText(text);
	}
	
	/**
	 * Setting columns to default width
	 * @param control
	 * @return		return value of default column width
	 */
	public int getDefaultColumnWidth(Control control) {
		return 200;
	}
	
	/**
	 * Method for retrieving white 
	 * @return		return white color formatted for backgroud columns
	 */
	protected Color getWhiteColor() {
		
		return new Color(Display.getDefault(), 255, 255, 255);
	}

	/**
	 * Method for retrieving grey color value.
	 * @return		return grey color formatted for backgroud columns
	 */
	protected Color getGreyColor() {
		
		return new Color(Display.getDefault(), 224, 224, 224);
	}

	/**
	 * Method for retrieving green color value.
	 * @return		return green color formatted for backgroud columns
	 */
	protected Color getGreenColor() {
		
		return new Color(Display.getDefault(), 0, 255, 0);
	}

	/**
	 * Method for retrieving yellow color value.
	 * @return		return yellow color formatted for backgroud columns
	 */
	protected Color getYellowColor() {
		
		return new Color(Display.getDefault(), 224, 224, 0);
	}

	/**
	 * Method for retrieving red color value.
	 * @return		return red color formatted for backgroud columns
	 */
	protected Color getRedColor() {
		
		return new Color(Display.getDefault(), 255, 0, 0);
	}
	
	/**
	 * Method for transforming HEX color value into Java color format.
	 * @param bgColor	value of color to be transformed
	 * @return		return formatted for backgroud columns
	 */
	protected Color convertCellColor(final String bgColor) {
		
		int red = Integer.valueOf(bgColor.substring(1, 3), 16);
		int green = Integer.valueOf(bgColor.substring(3, 5), 16);
		int blue = Integer.valueOf(bgColor.substring(5, 7), 16);

		return new Color(Display.getDefault(), red, green, blue);
	}
	
	/**
	 * Get image icon for tree item from IProject.
	 * @param project	IProject where is resource with this image icon.
	 * @param iconPath	Path to image icon resource
	 * @return		image icon from project source, or null if it could not be loaded.
	 */
	protected Image getIconImage(final IProject project, final String iconPath) {
		
		IPath filePath = new Path(iconPath);
		Image result = null;
		try {
			
			InputStream imageStream =
					this.sysresService.getSystemResourceDataFileStream(project,
							filePath.removeLastSegments(1).toString(),
							filePath.lastSegment());
			if (null != imageStream) {
				result = new Image(Display.getDefault(), imageStream);
			}
		} catch (IOException | CoreException e) {
			final  IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}

		return result;
	}
}
