/*
 * Wraps one selectable channel in JavaFX properties grouped as display settings, value-only
 * properties and processed ones. Display settings cover unit, index, colour, visibility, and
 * vertical and horizontal magnitude and offset. The processed properties include the colour shown
 * on the display. updateChannelData pushes new IOscilloscopeChannelRealData into the wrapper, and
 * getRescaleAxes tells callers whether axes should be rescaled.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeChannelRealData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.paint.Color;

import org.eclipse.e4.core.contexts.IEclipseContext;

public interface IFXSelectableChannelModelWrapper {
	/*
	 * Display Properties
	 */
	public abstract StringProperty unitOfMeasurementProperty();

	public abstract IntegerProperty displayIndexProperty();

	/**
	 * Colour stored as a raw byte array; traceColorValueProperty and traceColorOnDisplayProperty
	 * expose it as JavaFX Color.
	 */
	public abstract ObjectProperty<byte[]> traceColorProperty();

	public abstract BooleanProperty traceVisibleProperty();

	public abstract DoubleProperty channelVerticalMagnitudeProperty();

	public abstract DoubleProperty channelVerticalOffsetProperty();

	public abstract DoubleProperty channelHorizontalMagnitudeProperty();

	public abstract DoubleProperty channelHorizontalOffsetProperty();

	/**
	 * Despite the get prefix, this returns a StringProperty, not a value.
	 */
	public abstract StringProperty getDataType();
	/*
	 * Value only properties
	 */
	public abstract ObjectProperty<Color> traceColorValueProperty();

	public abstract StringProperty channelFullNameProperty();

	public abstract FloatProperty samplingTimeProperty();
	/*
	 * Processed properties
	 */
	public abstract IEclipseContext getContext();

	public abstract ObjectProperty<Color> traceColorOnDisplayProperty();
	/*
	 * Methods
	 */
	public abstract void updateChannelData(IOscilloscopeChannelRealData channelData, boolean overrideTypeCheck);

	public abstract void detachModel();

	public abstract boolean getRescaleAxes();
}
