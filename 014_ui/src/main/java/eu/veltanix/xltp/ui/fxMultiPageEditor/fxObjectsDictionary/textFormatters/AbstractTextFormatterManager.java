/*
 * Builds a JavaFX TextFormatter that limits a text field to whole numbers in a chosen base,
 * between a minimum and an adjustable maximum. Each edit goes through the filter, which matches
 * the new text against a pattern sized from the maximum and then range-checks the parsed value.
 * The converter maps between the field text and an Integer or Long value. Lowering the maximum
 * through setMaxValue clamps a current value that is above it.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

import java.util.function.UnaryOperator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

public abstract class AbstractTextFormatterManager<T extends Number> {
	private final Class<T> cl;
	private Number base = 10;
	private Number minValue = 0;
	/**
	 * Observable so that changes made through setMaxValue reach the clamping listener; it is null
	 * until the four-argument constructor runs.
	 */
	private SimpleObjectProperty<Number> maxValue;
	private TextFormatter<T> textFormatter;

	private String getMatchString() {
		// With max 255 and base 10, log 255 / log 10 is about 2.41 and ceil gives 3, so the
		// pattern becomes "[0-3]?\p{Digit}{0,3}".
		int size = (int) Math.ceil(Math.log(maxValue.getValue().doubleValue()) / Math.log(base.doubleValue()));

		String result = "[0-" + size + "]?\\p{";
		result += (base.intValue() == 10) ? "Digit" : "XDigit"; // use \p{XDigit} to enable hex
		result += "}{0," + size + "}";
		return result;
	}

	private UnaryOperator<TextFormatter.Change> filter = change -> {
		String newText = change.getControlNewText();
		TextFormatter.Change result = newText.matches(getMatchString()) ? change : null;

		// Empty text is accepted without a range check; the converter turns it into zero.
		if (result != null && newText != null && !newText.isEmpty()) {
			try {
				// Returning null rejects the edit when the text does not parse in the base, or
				// when the value is below minValue or above the current maximum.
				Long value = Long.parseLong(newText, base.intValue());
				if (value < minValue.longValue() || value > maxValue.getValue().longValue()) {
					result = null;
				}
			} catch (NumberFormatException e) {
				result = null;
			}
		}

		return result;
	};

	private StringConverter<T> converter = new StringConverter<T>() {
		@Override
		public String toString(T object) {
			String result = "";
			if (object != null) {
				result = Long.toString(object.longValue(), base.intValue()).toUpperCase();
			}
			return result;
		};

		@Override
		public T fromString(String string) {
			// Null or empty text yields zero of the target type.
			Number result = cl.equals(Long.class) ? (Number) Long.valueOf(0L) : (Number) Integer.valueOf(0);

			if (string != null && !string.isEmpty()) {
				if (cl.equals(Integer.class)) {
					result = Integer.parseInt(string, base.intValue());
				} else if (cl.equals(Long.class)) {
					result = Long.parseLong(string, base.intValue());
				}
			}

			return cl.cast(result);
		}
	};

	protected AbstractTextFormatterManager(Class<T> cl) {
		this.cl = cl;
	}

	public AbstractTextFormatterManager(Class<T> cl, Integer base, Number minValue, Number maxValue) {
		this(cl);

		this.base = base;
		this.minValue = minValue;

		this.maxValue = new SimpleObjectProperty<Number>(maxValue);
		// The default value is null, so the formatter value stays null until text is committed.
		textFormatter = new TextFormatter<T>(converter, null, filter);

		this.maxValue.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				T currentValue = textFormatter.getValue();
				Long newMaxValue = newValue.longValue();

				if (currentValue != null) {
					Long convertedValue = currentValue.longValue();
					// Only a value above the new maximum is replaced; for example, 200 with a new
					// max of 100 becomes 100.
					if (convertedValue > newMaxValue) {
						textFormatter.setValue((T) newMaxValue);
					}
				}
			}
		});
	}

	public TextFormatter<T> getTextFormatter() {
		return textFormatter;
	}

	/**
	 * Setting the property runs the listener added in the constructor.
	 */
	protected void setMaxValue(Number newValue) {
		maxValue.setValue(newValue);
	}

	public ObjectProperty<T> valueProperty() {
		return this.textFormatter.valueProperty();
	}
}
