/*
 * One drawable trace of a channel: its real X and Y axes, minimum and maximum on each, a colour
 * node, the channel name, a value readout at a time position, a selection state, and its vertical
 * and horizontal data ranges as IFXAxisDataRange.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import eu.veltanix.xltp.Oscilloscope.configuration.IFXAxisDataRange;

import javafx.beans.property.DoubleProperty;
import javafx.scene.Node;
import javafx.scene.chart.ValueAxis;

public interface IFXStackableDisplay {

	public static final String WAVE_SELECTED = "waveSelected";

	public abstract ValueAxis<Double> getRealXAxis();

	public abstract ValueAxis<Double> getRealYAxis();

	/**
	 * Bounds are boxed Double, so an implementation can return null where no data exists.
	 */
	public abstract Double getYMax();

	public abstract Double getYMin();

	public abstract Double getXMax();

	public abstract Double getXMin();

	public abstract Node getStrokeColor();

	public abstract DoubleProperty prefWidthProperty();

	public abstract DoubleProperty prefHeightProperty();

	public abstract String getChannelName();

	public abstract void setWaveSelected();

	public abstract void clearWaveSelection();

	/**
	 * Takes a primitive x position but returns a boxed Double, which may be null.
	 */
	public abstract Double getValueAtTime(double xPosition);

	public abstract void removeDisplayContent();

	public abstract IFXAxisDataRange getVerticalRange();

	public abstract IFXAxisDataRange getHorizontalRange();
}
