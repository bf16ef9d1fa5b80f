/*
 * One cursor line on a display. It holds its orientation, its value on the axis, a label, a
 * selection flag, an absolute and a relative display position, and the index of the display it
 * belongs to. It also carries the IOscilloscopeCursor returned by getXmlModel and an Eclipse
 * context.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.StringProperty;

import org.eclipse.e4.core.contexts.IEclipseContext;

public interface IFXDisplayCursor {

	public abstract BooleanProperty verticalProperty();

	public abstract DoubleProperty valueOnAxisProperty();

	public abstract StringProperty cursorLabelProperty();

	public abstract BooleanProperty cursorSelectedProperty();

	public abstract DoubleProperty displayRelativePositionProperty();

	/**
	 * Plain getters beside their property forms, for reads that need no binding.
	 */
	public abstract boolean isVertical();

	public abstract DoubleProperty displayPositionProperty();

	public abstract double getDisplayPosition();

	public abstract IntegerProperty displayIndexProperty();

	public abstract IOscilloscopeCursor getXmlModel();

	public abstract void forceUpdate();

	public abstract void setDisplayPosition(double x);

	public abstract IEclipseContext getContext();

}
