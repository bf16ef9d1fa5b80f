package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.chart.ValueAxis;
import javafx.scene.control.Labeled;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;

/**
 * The value axis of the oscilloscope displays.
 * <p>The axis managers bind its bounds to the offset plus and minus five
 * divisions, so the visible range always spans ten divisions.</p>
 * <ul>
 *   <li> A floating axis keeps its ticks (and the grid of the display that
 *        follows it) on the multiples of the division step: the grid moves with
 *        the waveforms when the offset changes. </li>
 *   <li> Otherwise the ticks stay on the ten fixed divisions of the display. </li>
 * </ul>
 * The tick labels and the axis label are painted with the text fill of the axis.
 */
public class FXOscilloscopeAxis extends ValueAxis<Double> {
	/**
	 * The number of major divisions of the visible range.
	 */
	private static final int DIVISIONS = 10;
	/**
	 * The number of minor divisions in a major division.
	 */
	private static final int MINOR_DIVISIONS = 5;
	/**
	 * Relative tolerance on the division boundaries.
	 */
	private static final double TOLERANCE = 1e-9;

	/**
	 * Whether the grid is tied to the values of this axis.
	 */
	private BooleanProperty floatingAxis;
	/**
	 * The colour of the tick labels and of the axis label.
	 */
	private ObjectProperty<Paint> textFill;

	/**
	 * Instantiates a new oscilloscope axis, without auto ranging.
	 */
	public FXOscilloscopeAxis() {
		super();
		setAutoRanging(false);
		setTickLabelFormatter(new MultiplersConverter());

		floatingAxis = new SimpleBooleanProperty(this, "floatingAxis", false);
		floatingAxis.addListener(observable -> invalidateRange());

		textFill = new SimpleObjectProperty<Paint>(this, "textFill", Color.BLACK);
		textFill.addListener((observable, oldValue, newValue) -> applyTextFill(newValue));
		applyTextFill(textFill.get());

		// the callers map values and positions right after a change of the bounds or of the length,
		// before the next layout: the scale and the current lower bound follow them at once
		InvalidationListener rescale = observable -> {
			setScale(calculateNewScale(getSide().isVertical() ? getHeight() : getWidth(), getLowerBound(), getUpperBound()));
			currentLowerBound.set(getLowerBound());
		};
		lowerBoundProperty().addListener(rescale);
		upperBoundProperty().addListener(rescale);
		widthProperty().addListener(rescale);
		heightProperty().addListener(rescale);
	}

	/**
	 * Follow the background of the oscilloscope: the text is white on the dark
	 * background unless it is bound to a trace colour.
	 * @param isDark : whether the dark background is active
	 */
	@Inject
	@Optional
	private void updateDarkBackground(@Named("darkBackground") Boolean isDark) {
		if (isDark != null) {
			pseudoClassStateChanged(PseudoClass.getPseudoClass("dark-background"), isDark);
			if (!textFill.isBound()) {
				textFill.set(isDark ? Color.WHITE : Color.BLACK);
			}
		}
	}

	private void applyTextFill(Paint paint) {
		setTickLabelFill(paint);
		Node label = lookup(".axis-label");
		if (label instanceof Labeled) {
			((Labeled) label).setTextFill(paint);
		}
	}

	/**
	 * The floating property: when true, the grid of the display follows this axis values.
	 * @return the floating property
	 */
	public BooleanProperty floatingAxisProperty() {
		return floatingAxis;
	}

	/**
	 * The colour of the tick labels and of the axis label.
	 * @return the text fill property
	 */
	public ObjectProperty<Paint> textFillProperty() {
		return textFill;
	}

	/**
	 * A time axis keeps the height of its tick labels and label, a value axis their width,
	 * however short of room the displays are.
	 */
	@Override
	protected double computeMinHeight(double width) {
		return getSide().isHorizontal() ? computePrefHeight(width) : super.computeMinHeight(width);
	}

	@Override
	protected double computeMinWidth(double height) {
		return getSide().isVertical() ? computePrefWidth(height) : super.computeMinWidth(height);
	}

	@Override
	protected List<Double> calculateMinorTickMarks() {
		double[] range = (double[]) getRange();
		double step = (range[1] - range[0]) / (DIVISIONS * MINOR_DIVISIONS);
		return computeTicks(range[0], range[1], step, MINOR_DIVISIONS);
	}

	@Override
	protected void setRange(Object range, boolean animate) {
		double[] bounds = (double[]) range;
		setLowerBound(bounds[0]);
		setUpperBound(bounds[1]);
		currentLowerBound.set(bounds[0]);
	}

	@Override
	protected Object getRange() {
		return new double[] { getLowerBound(), getUpperBound() };
	}

	@Override
	protected List<Double> calculateTickValues(double length, Object range) {
		double[] bounds = (double[]) range;
		double step = (bounds[1] - bounds[0]) / DIVISIONS;
		return computeTicks(bounds[0], bounds[1], step, 1);
	}

	@Override
	protected String getTickMarkLabel(Double value) {
		return getTickLabelFormatter().toString(value);
	}

	/**
	 * Compute the ticks between the bounds.<br/>
	 * The ticks are the multiples of the step counted from the lower bound, or from zero on
	 * a floating axis. Every n-th tick is left out when skipEvery is greater than one
	 * (the minor ticks that fall on a major tick).
	 * @param lower : the lower bound
	 * @param upper : the upper bound
	 * @param step : the distance between two ticks
	 * @param skipEvery : leave out the ticks whose index is a multiple of this value (1: keep all)
	 * @return the tick values
	 */
	private List<Double> computeTicks(double lower, double upper, double step, int skipEvery) {
		List<Double> result = new ArrayList<>();
		if (step > 0 && !Double.isInfinite(step)) {
			double origin = floatingAxis.get() ? 0.0 : lower;
			long first = (long) Math.ceil((lower - origin) / step - TOLERANCE);
			long last = (long) Math.floor((upper - origin) / step + TOLERANCE);
			for (long index = first; index <= last; index++) {
				if (skipEvery <= 1 || Math.floorMod(index, skipEvery) != 0) {
					double value = origin + index * step;
					// no rounding noise around zero
					result.add(Math.abs(value) < step * TOLERANCE ? 0.0 : value);
				}
			}
		}
		return result;
	}
}
