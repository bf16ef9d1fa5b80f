/*
 * Manages one JavaFX ValueAxis of Double and the set of channels drawn against it. A channel is
 * registered together with the display it appears on, but it is removed by its wrapper alone.
 * Changes to that set can be observed through the SetChangeListener pair. The axis range is
 * changed by full-scaling, by rescaling to explicit bounds, by shifting, by zooming between two
 * boundaries, or by stepping magnitude and offset. The readouts turn axis values and deltas into
 * text and into per-waveform label/paint pairs.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import java.util.Collection;
import java.util.List;

import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.SetChangeListener;
import javafx.scene.chart.ValueAxis;
import javafx.scene.paint.Paint;
import javafx.util.Pair;

import org.eclipse.e4.core.contexts.IEclipseContext;

public interface IFXDisplayAxisManager {

	/**
	 * The key that must be used to access the magnitudeFactorValue property in place of the value 
	 */
	public static final String PROPERTY_MAGNITUDE = "magnitudeValue";

	public abstract ValueAxis<Double> getAxis();

	public abstract ObjectProperty<String> axisLabelProperty();

	/**
	 * Adding needs both the display and the wrapper, while removeChannelFromManagedList takes only
	 * the wrapper and returns a boolean.
	 */
	public abstract void addChannelToManagedList(IFXStackableDisplay channelToShow, IFXSelectableChannelModelWrapper oscilloscopeChannel);

	public abstract void fullScaleAxis();

	/**
	 * Primitive doubles here, whereas updateMagnitudeFactor and updateOffsetFactor take boxed
	 * Double values that may be null.
	 */
	public abstract void rescaleToRange(double lowerBound, double upperBound);

	public abstract void moveOffset(double delta);

	public abstract void zoomIn(double minBoundary, double maxBoundary);

	public abstract void zoomOut(double minBoundary, double maxBoundary);

	public abstract boolean removeChannelFromManagedList(IFXSelectableChannelModelWrapper selectedChannel);

	public abstract BooleanProperty floatingAxisProperty();

	public abstract String getValueOnAxis(Double valueOnAxis);

	public abstract List<Pair<String, ObjectProperty<? extends Paint>>> getWaveformsValuesAtTime(Double valueOnAxis);

	public abstract boolean hasVisibleChannel();

	public abstract String getDeltaOnAxis(double startValue, double endValue);

	/**
	 * Returns a Collection, not a List, so callers should merge it with addAll and not rely on
	 * index positions.
	 */
	public abstract Collection<? extends Pair<String, ObjectProperty<? extends Paint>>> getDeltaOnWaveforms(Double startValue, Double endValue);

	public abstract IntegerProperty displayIndexProperty();

	public abstract ObjectProperty<Paint> axisTextColorProperty();

	public abstract void addAssociatedChannelsChangeListener(SetChangeListener<? super IFXSelectableChannelModelWrapper> selectedChannelsChangeListener);

	public abstract void removeAssociatedChannelsChangeListener(SetChangeListener<? super IFXSelectableChannelModelWrapper> selectedChannelsChangeListener);

	public abstract void stepChangeMagnitude(int direction);

	public abstract void stepChangeOffset(int direction);

	/**
	 * Returned as StringExpression bindings, so labels bound to them follow later magnitude and
	 * offset changes without a manual refresh.
	 */
	public abstract StringExpression getMagnitudeLabelBinding();

	public abstract StringExpression getOffsetLabelBinding();

	public abstract void updateMagnitudeFactor(Double newValue);

	public abstract void updateOffsetFactor(Double newValue);

	public abstract IEclipseContext getContext();

	public abstract void updateDataRange(IFXStackableDisplay display, IFXSelectableChannelModelWrapper signalData);

}
