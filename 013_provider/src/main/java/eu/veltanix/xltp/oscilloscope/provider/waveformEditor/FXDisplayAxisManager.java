/*
 * Drives one oscilloscope axis shared by several channel displays. It keeps the visible window as
 * a centre offset and a per-division step, each stored as a mantissa and a power of ten that is a
 * multiple of three, and derives the axis ends as offset ± five steps through JavaFX bindings.
 * addChannelToManagedList binds each channel's magnitude and offset to this axis. updateDataRange
 * records each channel's data range, then recomputes the data extremes and rescales when asked.
 * Zoom, pan and typed values all pass through updateMagnitudeStep and updateOffsetValue, which
 * normalise and clamp the value and notify the optional control view. Cursor readouts are printed
 * as whole numbers for integer data types.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.configuration.IFXAxisDataRange;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXStackableDisplay;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners.HorizontalAxisDragDroppedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners.HorizontalAxisDragEnteredEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners.HorizontalAxisDragExitedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners.HorizontalAxisDragOverEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.geometry.Side;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;
import javafx.util.Pair;
import javafx.util.StringConverter;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * The constructor builds the whole binding graph, so bounds, zoom flags and prefix labels follow
 * any change of a mantissa or power; postConstruct and later methods rely on the injected context.
 */
@SuppressWarnings("restriction")
public class FXDisplayAxisManager implements IFXDisplayAxisManager {


	/**
	 * Axis node driven by this manager; its upper and lower bounds are bound to maxBound and
	 * minBound, so they are not set directly.
	 */
	private FXOscilloscopeAxis referenceAxis;
	
	/**
	 * Extremes of the data ranges of the managed channels, recomputed by
	 * updateManagedAxesProperties; they limit zoom-out and offset clamping.
	 */
	private DoubleProperty maxValue;
	private DoubleProperty minValue;
	
	/**
	 * Visible ends of the axis, always offset plus and minus five steps.
	 */
	private DoubleProperty maxBound;
	private DoubleProperty minBound;

	/**
	 * Width of the visible window, ten divisions.
	 */
	private DoubleBinding visualBoundsRange;
	/**
	 * Ten times the data span, the widest window zoom-out allows, e.g. data 0..4 allows a window
	 * 40 wide.
	 */
	private DoubleBinding maxBoundsRange;
	/**
	 * Narrowest window zoom-in allows; a tenth of it is also the smallest step updateMagnitudeStep
	 * accepts.
	 */
	private DoubleBinding minAxisStep;

	
	/**
	 * Centre of the window and value per division, each bound to mantissa × 10^power, so they
	 * change only through the factor properties.
	 */
	private DoubleProperty offsetValue;
	private DoubleProperty magnitudeStep;
	
	/**
	 * Latest data range per channel for this axis' direction; a channel whose display reports no
	 * range is removed.
	 */
	private Map<IFXSelectableChannelModelWrapper, IFXAxisDataRange> axisRangesMap;

	private StringConverter<Double> tickLabelFormatter;
	
	private StringProperty magnitudeMultiplier;
	private StringProperty offsetMultiplier;
	/**
	 * Mantissa and power pairs; the powers are set only by updateMagnitudeStep and
	 * updateOffsetValue, always as a multiple of multiplierFactor.
	 */
	private DoubleProperty magnitudeFactor;
	private DoubleProperty magnitudePowerFactor;
	private DoubleProperty offsetFactor;
	private DoubleProperty offsetPowerFactor;
	
	/**
	 * Zoom limits bound in the constructor; the zoom methods and stepChangeMagnitude check them
	 * before acting.
	 */
	private BooleanProperty enableZoomOut;
	private BooleanProperty enableZoomIn;
	/**
	 * Largest sampling time among the horizontally managed channels; on an axis labelled "s" it
	 * sets the zoom-in limit.
	 */
	private DoubleProperty maxSamplingTime;
	
    /**
     * Exponents are grouped in threes, giving powers such as 10^-3 or 10^6.
     */
    private final int multiplierFactor = 3;

	@Inject
	private IEclipseContext context;

	@Override
	public IEclipseContext getContext() {
		return context;
	}

	@Inject@Optional
	private IFXDisplayStack displayStack;
	
	private BooleanProperty floatingAxis;
	
	/**
	 * Channels shown against this axis; they drive the readouts and the empty check in
	 * removeChannelFromManagedList.
	 */
	private ObservableSet<IFXSelectableChannelModelWrapper> associatedChannels;
	
	@Inject@Optional
	private FXAxisManagerControlView axisManagerControlView;
	
	private IntegerProperty displayIndex;
	
	/**
	 * Data type names whose values are printed as whole numbers instead of through the tick
	 * formatter.
	 */
	private Set<String> integerDataTypes = new HashSet<>(Arrays.asList(
			"int",
			"unsigned int",
			"long int",
			"unsigned long int",
			"int8_t",
			"int16_t",
			"int32_t",
			"int64_t",
			"uint8_t",
			"uint16_t",
			"uint32_t",
			"uint64_t"
			));
	
	/**
	 * The zoom-in rule is chosen once, from the label given here. For an "s" axis the window must
	 * stay wider than 40 sampling times, with no limit while no sampling time is known. Otherwise
	 * it must stay wider than data span × 200 / 2^20; for example, a span of 1048.576 allows
	 * zooming in until the window is 0.2 wide.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public FXDisplayAxisManager(String dataUnit, Side side) {
		
		super();
		
		referenceAxis = new FXOscilloscopeAxis();
		referenceAxis.setSide(side);
		referenceAxis.setLabel(dataUnit);
		
		
		axisRangesMap = new HashMap<>();
		
		maxValue = new SimpleDoubleProperty(0.0);
		minValue = new SimpleDoubleProperty(0.0);
		
		maxBound = new SimpleDoubleProperty(0.0);
		minBound = new SimpleDoubleProperty(0.0);
		
		magnitudeMultiplier = new SimpleStringProperty("");
		offsetMultiplier = new SimpleStringProperty("");
		
		magnitudeFactor = new SimpleDoubleProperty(0.0);
		magnitudePowerFactor = new SimpleDoubleProperty(0.0);
		magnitudeMultiplier.bind(Bindings.createObjectBinding(this::convertMagnitudeMultiplierPowerFactor, magnitudeFactor, magnitudePowerFactor));
		
		offsetFactor = new SimpleDoubleProperty(0.0);
		offsetPowerFactor = new SimpleDoubleProperty(0.0);
		offsetMultiplier.bind(Bindings.createObjectBinding(this::convertOffsetMultiplierPowerFactor, offsetFactor, offsetPowerFactor));
		
		offsetValue = new SimpleDoubleProperty();
		magnitudeStep = new SimpleDoubleProperty(this, "magnitudeValue", 0.0);
		
		// Step = mantissa × 10^power, e.g. mantissa 5 with power -3 gives 0.005 per division.
		magnitudeStep.bind(magnitudeFactor.multiply(
				Bindings.createDoubleBinding(this::computeMagnitudePowerFactor, magnitudeFactor, magnitudePowerFactor)));
		offsetValue.bind(
				offsetFactor.multiply(
						Bindings.createDoubleBinding(this::computeOffsetPowerFactor, offsetFactor, offsetPowerFactor)));
		
		// the visible range spans five divisions on each side of the offset
		maxBound.bind(offsetValue.add(magnitudeStep.multiply(5)));
		minBound.bind(offsetValue.subtract(magnitudeStep.multiply(5)));
		
		visualBoundsRange = maxBound.subtract(minBound);
		maxBoundsRange = maxValue.subtract(minValue).multiply(10);
		
		tickLabelFormatter = new MultiplersConverter();
		
		setupReferenceAxis();
		
		enableZoomOut = new SimpleBooleanProperty(true);
		enableZoomOut.bind(visualBoundsRange.lessThanOrEqualTo(maxBoundsRange));
		maxSamplingTime = new SimpleDoubleProperty(0.0);

		enableZoomIn = new SimpleBooleanProperty(true);
		// The label is read only here; changing it later does not switch the zoom-in rule.
		if (axisLabelProperty().getValue().equals("s")) {
			minAxisStep = maxSamplingTime.multiply(40);
			enableZoomIn.bind(maxSamplingTime.isEqualTo(0).or(visualBoundsRange.greaterThan(minAxisStep)));
		} else {
			minAxisStep = maxBoundsRange.multiply(20).divide(Math.pow(2, 20));
			enableZoomIn.bind(visualBoundsRange.greaterThan(minAxisStep));
		}
		
		floatingAxis = new SimpleBooleanProperty(this, "floatingAxis");
		
		floatingAxis.bindBidirectional(referenceAxis.floatingAxisProperty());
		
		displayIndex = new SimpleIntegerProperty();
		
		associatedChannels = FXCollections.observableSet(new HashSet<>());
	}
	
	/**
	 * Runs after injection. It installs the drag handlers and injects the context into the axis.
	 * On vertical axes it re-syncs the display stack's horizontal grid each time floating is
	 * switched on.
	 */
	@PostConstruct
	public void postConstruct() {
		
		addMouseHandlers();

		ContextInjectionFactory.inject(referenceAxis, context);
		
		if (referenceAxis.getSide().isVertical()) {
			floatingAxis.addListener((observable, oldValue, newValue) -> {
				if (newValue) {
					displayStack.syncHorizontalGridWithAxis(referenceAxis);
				}
			});
		}
	}
	
	/**
	 * Undoes postConstruct in reverse order.
	 */
	@PreDestroy
	public void preDestroy() {
		
		ContextInjectionFactory.uninject(referenceAxis, context);
		
		removeMouseHandlers();
	}
	
	/**
	 * Maps a display position to an axis value and appends the unit; if any associated channel has
	 * an integer type, the value is truncated toward zero, e.g. 3.9 prints as 3.
	 */
	@Override
	public String getValueOnAxis(Double value) {
		
		Double valueOnAxis = referenceAxis.getValueForDisplay(value);
		String result;
		
		if (hasIntegerChannel()) {
			result = Long.toString(valueOnAxis.longValue());
		} else {
			result = tickLabelFormatter.toString(valueOnAxis);
		}
		result += axisLabelProperty().get();
		
		return result;
	}
	
	/**
	 * One readout per visible channel that has a display, ordered by full channel name; channels
	 * with no value (NaN) at that time are skipped, and each entry pairs the text with the
	 * channel's colour property.
	 */
	@Override
	public List<Pair<String, ObjectProperty<? extends Paint>>> getWaveformsValuesAtTime(Double timeInstant) {
		
		List<Pair<String, ObjectProperty<? extends Paint>>> result = new ArrayList<>();
		
		for (IFXSelectableChannelModelWrapper channel : getSortedAssociatedChannelList()) {
			if (channel.traceVisibleProperty().get()) {
				IFXStackableDisplay waveDisplay = channel.getContext().get(IFXStackableDisplay.class);
				if (waveDisplay != null) {
					Double valueAtTime = waveDisplay.getValueAtTime(timeInstant);
					if (!Double.isNaN(valueAtTime)) {
						String value;
						if (isIntegerChannel(channel)) {
							value = Long.toString(valueAtTime.longValue());
						} else {
							value = tickLabelFormatter.toString(valueAtTime);
						}
						value += axisLabelProperty().get();
						ObjectProperty<? extends Paint> color = channel.traceColorValueProperty();
						result.add(new Pair<>(value, color));
					}
				}
			}
		}
		
		return result;
	}

	private boolean isIntegerChannel(IFXSelectableChannelModelWrapper channel) {
		return integerDataTypes.contains(channel.getDataType().getValue());
	}
	
	// next value in the 1-2-5 step sequence, up or down
	private double computeMagnitudeValue(boolean increaseNotDecrease) {

		double result = 0.0;
		Double value = magnitudeFactor.getValue();
		// Splits the mantissa into a digit in [1,10) and its decade, then picks the neighbouring
		// 1-2-5 value. For mantissa 200 and power -3 the digit is 2.0 at 10^-1, so up gives 0.5
		// and down gives 0.1. For mantissa 5 and power 0, up gives 10 and down gives 2.
		Double radix = Math.floor(Math.log10(value));
		Double currentValue = value/Math.pow(10, radix);
		Double roundedValue = currentValue;
		Double powerFactor = magnitudePowerFactor.getValue() + radix;
		Double factor = 0.0;
		
		if (roundedValue >= 0 && roundedValue < 1) {
			factor = increaseNotDecrease ? 1.0 : 5.0;
			powerFactor = increaseNotDecrease ? powerFactor : powerFactor - 1.;
		} else if (roundedValue >= 1 && roundedValue < 2) {
			factor = increaseNotDecrease ? 2.0 : 5.0;
			powerFactor = increaseNotDecrease ? powerFactor : powerFactor - 1.;
		} else if (roundedValue >= 2 && roundedValue < 5) {
			factor = increaseNotDecrease ? 5.0 : 1.0;
			powerFactor = increaseNotDecrease ? powerFactor : powerFactor;
		} else {
			factor = increaseNotDecrease ? 1.0 : 2.0;
			powerFactor = increaseNotDecrease ? powerFactor + 1 : powerFactor;
		}
		result = factor * Math.pow(10, powerFactor);
		return result;
	}

	@Override
	public FXOscilloscopeAxis getAxis() {
		return referenceAxis;
	}
	
	@Override
	public BooleanProperty floatingAxisProperty() {
		return floatingAxis;
	}

	public void setMaxValue(double value) {
		maxValue.set(value);
	}
	
	public void setMinValue(double value) {
		minValue.set(value);
	}
	
	/**
	 * Widen-only setters, used when merging the ranges of several channels.
	 */
	public void setIfMaxValue(double value) {
		if (value > maxValue.get()) {
			setMaxValue(value);
		}
	}
	
	public void setIfMinValue(double value) {
		if (value < minValue.get()) {
			setMinValue(value);
		}
	}
	
	/**
	 * Auto-ranging and animation are off, so the axis shows exactly the bound window; the axis
	 * sizes its thickness from its content (height for top/bottom, width for left/right).
	 */
	private void setupReferenceAxis() {
		referenceAxis.setVisible(true);
		referenceAxis.setAnimated(false);
		referenceAxis.setAutoRanging(false);
		referenceAxis.setSnapToPixel(true);
		
		referenceAxis.upperBoundProperty().bind(maxBound);
		referenceAxis.lowerBoundProperty().bind(minBound);
		
		referenceAxis.setTickLabelFormatter(tickLabelFormatter);

		switch (referenceAxis.getSide()) {
		case TOP:
		case BOTTOM:
			referenceAxis.prefHeightProperty().set(Region.USE_COMPUTED_SIZE);
			break;
		case LEFT:
		case RIGHT:
			referenceAxis.prefWidthProperty().set(Region.USE_COMPUTED_SIZE);
		default:
			break;
		}
	}
	

	/**
	 * Left and right sides take the display's vertical range, the others its horizontal range; the
	 * extremes are recomputed later through Platform.runLater.
	 */
	@Override
	public void updateDataRange(IFXStackableDisplay newDisplay, IFXSelectableChannelModelWrapper channel) {
		IFXAxisDataRange dataRange = null;
	
		if (referenceAxis.getSide().equals(Side.LEFT) || referenceAxis.getSide().equals(Side.RIGHT)) {
			dataRange = newDisplay.getVerticalRange();
		} else {
			dataRange = newDisplay.getHorizontalRange();
		}
		
		if (dataRange != null) {
			axisRangesMap.put(channel, dataRange);
		} else {
			axisRangesMap.remove(channel);
		}
	
		Platform.runLater(() -> updateManagedAxesProperties());
	}
	
	
	/**
	 * A channel with a saved non-zero magnitude first imposes its step and offset on the axis; its
	 * properties are then bound, so from then on it follows the shared step and offset. Only the
	 * vertical branch records the channel in associatedChannels; the horizontal branch instead
	 * raises maxSamplingTime, which only grows here.
	 */
	@Override
	public void addChannelToManagedList(IFXStackableDisplay newDisplay, IFXSelectableChannelModelWrapper channel) {
		
		if (referenceAxis.getSide().equals(Side.LEFT) || referenceAxis.getSide().equals(Side.RIGHT)) {
			associatedChannels.add(channel);
			double savedMagnitude = channel.channelVerticalMagnitudeProperty().get();
			if (savedMagnitude != 0) {
				updateMagnitudeStep(savedMagnitude);
				updateOffsetValue(channel.channelVerticalOffsetProperty().get());
			}
			channel.channelVerticalMagnitudeProperty().bind(magnitudeStep);
			channel.channelVerticalOffsetProperty().bind(offsetValue);
		} else {
			double savedMagnitude = channel.channelHorizontalMagnitudeProperty().get();
			if (savedMagnitude != 0) {
				updateMagnitudeStep(savedMagnitude);
				updateOffsetValue(channel.channelHorizontalOffsetProperty().get());
			}
			channel.channelHorizontalMagnitudeProperty().bind(magnitudeStep);
			channel.channelHorizontalOffsetProperty().bind(offsetValue);
			maxSamplingTime.set(Math.max(maxSamplingTime.get(), channel.samplingTimeProperty().get()));
		}
	}
	
	/**
	 * Unbinds the channel's properties, which keep the last axis values, and recomputes the
	 * extremes at once. A channel with no display in its context is only dropped from
	 * associatedChannels. Returns true when associatedChannels is empty afterwards.
	 */
	@Override
	public boolean removeChannelFromManagedList(IFXSelectableChannelModelWrapper channel) {
		
		IFXStackableDisplay newDisplay = channel.getContext().get(IFXStackableDisplay.class);
		
		if (newDisplay != null) {
		
			if (referenceAxis.getSide().equals(Side.LEFT) || referenceAxis.getSide().equals(Side.RIGHT)) {
				channel.channelVerticalMagnitudeProperty().unbind();
				channel.channelVerticalOffsetProperty().unbind();

				axisRangesMap.remove(channel);
				updateManagedAxesProperties();

			} else {
				channel.channelHorizontalMagnitudeProperty().unbind();
				channel.channelHorizontalOffsetProperty().unbind();

				axisRangesMap.remove(channel);
				updateManagedAxesProperties();
			}
		}
		
		associatedChannels.remove(channel);
		
		if (associatedChannels.size() == 0) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * The first channel's range overwrites the extremes, so ranges of removed channels stop
	 * counting; later channels only widen them. For example, ranges [0,5] and [-2,3] give min -2
	 * and max 5. With an empty map the old extremes stay. A full rescale follows when any channel
	 * asks for one or while the mantissa is still 0.
	 */
	private void updateManagedAxesProperties() {
		
		boolean rescaleAxes = false;
		
		Iterator<IFXSelectableChannelModelWrapper> iter = axisRangesMap.keySet().iterator();
		
		if (iter.hasNext()) {
			IFXSelectableChannelModelWrapper channel = iter.next();
			rescaleAxes |= channel.getRescaleAxes();
			IFXAxisDataRange range = axisRangesMap.get(channel);

			setMaxValue(range.getUpper());
			setMinValue(range.getLower());
		}
		
		while (iter.hasNext()) {
			IFXSelectableChannelModelWrapper channel = iter.next();
			rescaleAxes |= channel.getRescaleAxes();
			IFXAxisDataRange range = axisRangesMap.get(channel);

			setIfMaxValue(range.getUpper());
			setIfMinValue(range.getLower());
		}
		
		if (rescaleAxes || magnitudeFactor.getValue() == 0) {
			fullScaleAxis();
		}
	}
	
	/**
	 * Fits ten divisions to the data, then rounds the step up to the next 1-2-5 value. For data
	 * 0..30, rescaleToRange gives offset 15 and step 3, rounding makes the step 5, and the axis
	 * shows -10..40.
	 */
	@Override
	public void fullScaleAxis() {
		
		rescaleToRange(minValue.get(), maxValue.get());
		
		Double value = computeMagnitudeValue(true);
		updateMagnitudeStep(value);
		
	}
	
	/**
	 * Centres on the midpoint and spreads the range over ten divisions, never letting the step
	 * fall below a tenth of minAxisStep; equal ends change nothing. For example, lower 2 and upper
	 * -4 (order does not matter) give offset -1 and step 0.6.
	 */
	@Override
	public void rescaleToRange(double lower, double upper) {

		if (lower != upper) {
			double minValue = Math.min(lower, upper);
			double maxValue = Math.max(lower, upper);
			
			double offset = (maxValue + minValue)/2;
			
			double step = (maxValue - minValue)/10;
			
			double dataRangeDrivenStep = minAxisStep.divide(10).get();

			if (step < dataRangeDrivenStep) {
				step = dataRangeDrivenStep;
			} 
			
			updateMagnitudeStep(step);
			updateOffsetValue(offset);
		}
	}

	/**
	 * A value not above a tenth of minAxisStep keeps the current step. The step is split into an
	 * integer mantissa and a power that is a multiple of three, and the fraction of the mantissa
	 * is dropped. For 2500, log10 is 3.4 and floor(3.4/3) = 1, so the power is 3 and the mantissa
	 * floor(2.5) = 2, giving a step of 2000. A zero step stores mantissa 0 and power 0.
	 */
	private void updateMagnitudeStep(double value) {
		int factor = 0;
		double result = 0.0;
		double divider = 0.0;
		
		double minStepValue = minAxisStep.divide(10).get();
		double stepValue = magnitudeStep.doubleValue();

		if (value > minStepValue) {
			stepValue = value;
		}

		if (stepValue != 0) {
			double logRadix = Math.log10(Math.abs(stepValue));
			if (logRadix != 0) {
				factor = (int) Math.floor(logRadix / multiplierFactor);
			} else {
				factor = 0;
			}
			divider = Math.pow(10., multiplierFactor * factor);
			result =  Math.floor(stepValue / divider);
		}
		
		magnitudePowerFactor.setValue(multiplierFactor * factor);
		magnitudeFactor.setValue(result);
		
		if (axisManagerControlView != null) {
			axisManagerControlView.updateMagnitudeValue(result);
		}
	}
	
	/**
	 * The clamp allows the offset at most 4.8 divisions beyond the data extremes, so the
	 * five-division half window still reaches 0.2 division into the data. The offset is then split
	 * like the step, but its mantissa is rounded to six decimals; for example, 1234.5678 becomes
	 * 1.234568 with power 3. The clamp uses the step current at the time of the call.
	 */
	private void updateOffsetValue(double value) {
		int factor = 0;
		double result = 0.0;
		double divider = 0.0;
		
		// keep the offset close to the data range
		double valueToSet = Math.max(value, minValue.subtract(magnitudeStep.multiply(4.8)).get());
		valueToSet = Math.min(valueToSet, maxValue.add(magnitudeStep.multiply(4.8)).get());
				
		
		if (valueToSet != 0) {
			double logRadix = Math.log10(Math.abs(valueToSet));
			if (logRadix != 0) {
				factor = (int) Math.floor(logRadix / multiplierFactor);
			} else {
				factor = 0;
			}
			divider = Math.pow(10., multiplierFactor * factor);
			result =  Math.round(valueToSet * 1e6 / divider);
			result /= 1e6;
		}
		offsetPowerFactor.setValue(multiplierFactor * factor);
		offsetFactor.setValue(result);
		if (axisManagerControlView != null) {
			axisManagerControlView.updateOffsetValue(result);
		}
	}
	
	/**
	 * Negative steps zoom in and positive steps zoom out, one 1-2-5 notch per unit; the enable
	 * flag is read once, before the loop.
	 */
	@Override
	public void stepChangeMagnitude(int steps) {
		if (steps < 0 && enableZoomIn.getValue()) {
			for (int index = 0; index < -steps; index++) {
				Double value = computeMagnitudeValue(false);
				updateMagnitudeStep(value);
			}
		} else if (steps > 0 && enableZoomOut.getValue()) {
			for (int index = 0; index < steps; index++) {
				Double value = computeMagnitudeValue(true);
				updateMagnitudeStep(value);
			}
		}
	}
	
	/**
	 * Moves by steps times the larger of a tenth of a division and a tenth of the offset. Offset
	 * 100 with step 5 moves by 10 per unit; offset 1 with step 5 moves by 0.5.
	 */
	@Override
	public void stepChangeOffset(int steps) {
		Double value = offsetValue.get();
		Double increment = magnitudeStep.get()/10.0;
		value += steps * ((increment > value / 10.0) ? increment : value / 10.0);
		updateOffsetValue(value);
	}

	@Override
	public ObjectProperty<String> axisLabelProperty() {
		return referenceAxis.labelProperty();
	}
	
	@Override
	public StringExpression getOffsetLabelBinding() {
		return offsetMultiplier.concat(axisLabelProperty());
	}
	
	/**
	 * Live text made of the prefix for the magnitude power, the unit and "/div".
	 */
	@Override
	public StringExpression getMagnitudeLabelBinding() {
		return magnitudeMultiplier.concat(axisLabelProperty()).concat("/div");
	}
	
    /**
     * These helpers are evaluated by the constructor's bindings; each power is cast to int before
     * use.
     */
    private String convertMagnitudeMultiplierPowerFactor() {
        return MultiplersConverter.getFactorLabel((int) magnitudePowerFactor.get());
    }
    
    /**
     * Also used by updateMagnitudeFactor to rebuild a step from a typed mantissa.
     */
    private Double computeMagnitudePowerFactor() {
		return Math.pow(10,	(int) magnitudePowerFactor.get());
    }
    
    private String convertOffsetMultiplierPowerFactor() {
        return MultiplersConverter.getFactorLabel((int) offsetPowerFactor.get());
    }
    
    private Double computeOffsetPowerFactor() {
		return Math.pow(10,	(int) offsetPowerFactor.get());
    }
	
	/**
	 * Pans by a pixel delta: maps the offset to its display position, adds the delta, maps back,
	 * then clamps and normalises.
	 */
	@Override
	public void moveOffset(double offsetPoint) {
		updateOffsetValue(
				getAxis().getValueForDisplay(
						getAxis().getDisplayPosition(offsetValue.get()) + offsetPoint));
	}
	
	/**
	 * Zooms one notch while the value under the pointer keeps its screen place. pointOffsetRatio
	 * is the pointer's distance from the axis centre as a fraction of axis length, with the sign
	 * reversed on vertical axes. On a 1000-pixel horizontal axis with the pointer at 750 it is
	 * -0.25, so the new offset is the pointer value minus a quarter of the new window width.
	 */
	@Override
	public void zoomIn(double offsetPoint, double axisSizeOnDisplay) {
		
		if (enableZoomIn.get()) {

			double pointOffsetRatio = getAxis().getSide().isHorizontal() ? axisSizeOnDisplay / 2.0 - offsetPoint : offsetPoint - axisSizeOnDisplay / 2.0;
			pointOffsetRatio /= axisSizeOnDisplay;
			
			double pointValueOnAxis = getAxis().getValueForDisplay(offsetPoint);
			
			// The offset moves to the pointer value before the step change and is corrected once
			// the new bounds are known.
			updateOffsetValue(pointValueOnAxis);
			stepChangeMagnitude(-1);
			
			double scaledPointOffset = pointOffsetRatio * (maxBound.get() - minBound.get());
			double newOffset = pointValueOnAxis + scaledPointOffset;
			
			updateOffsetValue(newOffset);
		}
	}
	
	/**
	 * Same pointer-anchored scheme as zoomIn, one notch outward when zoom-out is enabled.
	 */
	@Override
	public void zoomOut(double offsetPoint, double axisSizeOnDisplay) {
		
		if (enableZoomOut.get()) {

			double pointOffsetRatio = getAxis().getSide().isHorizontal() ? axisSizeOnDisplay / 2.0 - offsetPoint : offsetPoint - axisSizeOnDisplay / 2.0;
			pointOffsetRatio /= axisSizeOnDisplay;
			
			double pointValueOnAxis = getAxis().getValueForDisplay(offsetPoint);
			
			updateOffsetValue(pointValueOnAxis);
			stepChangeMagnitude(1);
			
			double scaledPointOffset = pointOffsetRatio * (maxBound.get() - minBound.get());
			double newOffset = pointValueOnAxis + scaledPointOffset;

			updateOffsetValue(newOffset);
		}
	}
	
	/**
	 * Only top and bottom axes get drag-and-drop handlers.
	 */
	private void addMouseHandlers() {
		
		switch (referenceAxis.getSide()) {
		case TOP:
		case BOTTOM:
			referenceAxis.setOnDragOver(new HorizontalAxisDragOverEventHandler());
			referenceAxis.setOnDragEntered(new HorizontalAxisDragEnteredEventHandler());
			referenceAxis.setOnDragExited(new HorizontalAxisDragExitedEventHandler());
			referenceAxis.setOnDragDropped(new HorizontalAxisDragDroppedEventHandler());
			break;
		case LEFT:
		case RIGHT:
		default:
			break;
		}

		
	}
	
	/**
	 * Clears the handlers set by addMouseHandlers, for the same sides.
	 */
	private void removeMouseHandlers() {
		
		switch (referenceAxis.getSide()) {
		case TOP:
		case BOTTOM:
			referenceAxis.setOnDragOver(null);
			referenceAxis.setOnDragEntered(null);
			referenceAxis.setOnDragExited(null);
			referenceAxis.setOnDragDropped(null);
			break;
		case LEFT:
		case RIGHT:
		default:
			break;
		}
		
	}
	
	/**
	 * Stops at the first visible channel; false for an empty set.
	 */
	@Override
	public boolean hasVisibleChannel() {
		Iterator<IFXSelectableChannelModelWrapper> channelIter = associatedChannels.iterator();
		boolean result =  false;
		
		while (!result && channelIter.hasNext()) {
			IFXSelectableChannelModelWrapper channel = channelIter.next();
			result = channel.traceVisibleProperty().get();
		}
		
		return result;
	}
	
	/**
	 * True if any associated channel has an integer type, which switches the axis-wide readouts to
	 * whole numbers.
	 */
	private boolean hasIntegerChannel() {
		Iterator<IFXSelectableChannelModelWrapper> channelIter = associatedChannels.iterator();
		boolean result =  false;
		
		while (!result && channelIter.hasNext()) {
			IFXSelectableChannelModelWrapper channel = channelIter.next();
			result = isIntegerChannel(channel);
		}
		
		return result;
	}
	
	/**
	 * Absolute difference of the axis values at two display positions; in integer mode each value
	 * is truncated before subtracting, e.g. 3.9 and 1.2 give 2.
	 */
	@Override
	public String getDeltaOnAxis(double referencePosition, double runningPosition) {
		
		Double referenceValueOnAxis = referenceAxis.getValueForDisplay(referencePosition);
		Double runningValueOnAxis = referenceAxis.getValueForDisplay(runningPosition);

		String result;
		if (hasIntegerChannel()) {
			result = Long.toString(Math.abs(runningValueOnAxis.longValue() - referenceValueOnAxis.longValue()));
		} else {
			result = tickLabelFormatter.toString(Math.abs(runningValueOnAxis - referenceValueOnAxis));
		}
		result += axisLabelProperty().get();
		
		return result;
	}
	
	/**
	 * Per-channel form of getDeltaOnAxis over the visible channels, sorted by name; a channel is
	 * skipped if either time has no value. The text starts with a marker and the unit, then gives
	 * the absolute difference and the unit again.
	 */
	@Override
	public Collection<? extends Pair<String, ObjectProperty<? extends Paint>>> getDeltaOnWaveforms(Double referenceTimeInstant, Double runningTimeInstant) {
		
		List<Pair<String, ObjectProperty<? extends Paint>>> result = new ArrayList<>();
		
		for (IFXSelectableChannelModelWrapper channel : getSortedAssociatedChannelList()) {
			if (channel.traceVisibleProperty().get()) {
				IFXStackableDisplay waveDisplay = channel.getContext().get(IFXStackableDisplay.class);
				if (waveDisplay != null) {
					Double valueAtReferenceTime = waveDisplay.getValueAtTime(referenceTimeInstant);
					Double valueAtRunningTime = waveDisplay.getValueAtTime(runningTimeInstant);
					if (!(Double.isNaN(valueAtReferenceTime) || Double.isNaN(valueAtRunningTime))) {
						String value = "\u0394"+axisLabelProperty().get() + ": ";
						if (isIntegerChannel(channel)) {
							value += Long.toString(Math.abs(valueAtRunningTime.longValue() - valueAtReferenceTime.longValue()));
						} else {
							value += tickLabelFormatter.toString(Math.abs(valueAtRunningTime - valueAtReferenceTime));
						}
						value += axisLabelProperty().get();
						ObjectProperty<? extends Paint> color = channel.traceColorValueProperty();
						result.add(new Pair<>(value, color));
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public IntegerProperty displayIndexProperty() {
		return displayIndex;
	}
	
	/**
	 * Sorted copy by full channel name, so readout order does not depend on set iteration.
	 */
	private List<IFXSelectableChannelModelWrapper> getSortedAssociatedChannelList() {
		
		return associatedChannels.stream().sorted(
				(e1, e2) -> e1.channelFullNameProperty().get().compareTo(
						e2.channelFullNameProperty().get())).collect(Collectors.toList());
	}
	
	@Override
	public ObjectProperty<Paint> axisTextColorProperty() {
		return referenceAxis.textFillProperty();
	}
	
	@Override
	public void addAssociatedChannelsChangeListener(SetChangeListener<? super IFXSelectableChannelModelWrapper> listener) {
		associatedChannels.addListener(listener);
	}
	
	@Override
	public void removeAssociatedChannelsChangeListener(SetChangeListener<? super IFXSelectableChannelModelWrapper> listener) {
		associatedChannels.removeListener(listener);		
	}
	
	/**
	 * Rebuilds a step from a new mantissa and the current power, then renormalises it; mantissa
	 * 1500 at power -3 gives 1.5, stored as mantissa 1 with power 0.
	 */
	@Override
	public void updateMagnitudeFactor(Double newValue) {
		updateMagnitudeStep(newValue*computeMagnitudePowerFactor());
	}
	
	/**
	 * Same for the offset; mantissa 1500 at power 0 becomes 1.5 with power 3.
	 */
	@Override
	public void updateOffsetFactor(Double newValue) {
		updateOffsetValue(newValue*computeOffsetPowerFactor());
	}

	
}
