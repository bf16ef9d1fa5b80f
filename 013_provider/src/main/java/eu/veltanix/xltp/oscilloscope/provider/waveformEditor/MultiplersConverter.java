/*
 * Formats doubles as text with engineering prefixes: each value is scaled by a power of 1000 and
 * given an SI prefix. Exponents that have no prefix fall back to an " E" exponent suffix.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javafx.util.StringConverter;

public class MultiplersConverter extends StringConverter<Double> {
	
	/**
	 * The micro symbol, UTF-8 value "0xc2 0xb5"
	 */
	private static final String microSymbol = "\u00B5";
	
	/**
	 * Maps exponents in steps of 3, from -18 to 15, to their prefix; 0 maps to a single space.
	 */
	public static final  Map<Integer, String> multiplierToLabelMap = new HashMap<>();
	
	static {
		multiplierToLabelMap.put(0, " ");
		multiplierToLabelMap.put(3, "k");
		multiplierToLabelMap.put(6, "M");
		multiplierToLabelMap.put(9, "G");
		multiplierToLabelMap.put(12, "T");
		multiplierToLabelMap.put(15, "P");

		multiplierToLabelMap.put(-3, "m");
		multiplierToLabelMap.put(-6, microSymbol);
		multiplierToLabelMap.put(-9, "n");
		multiplierToLabelMap.put(-12, "p");
		multiplierToLabelMap.put(-15, "f");
		multiplierToLabelMap.put(-18, "a");
	}

	private final int multiplierFactor = 3;

	/**
	 * Prints up to three decimals and drops trailing zeros.
	 */
	private DecimalFormat df = new DecimalFormat("#.###");
	
	public MultiplersConverter() {
		df.setRoundingMode(RoundingMode.CEILING);
	}

	public static String getFactorLabel(int factorKey) {
		// Exponents outside the map give " E" plus the exponent, so -21 gives " E-21".
		return multiplierToLabelMap.containsKey(factorKey)? multiplierToLabelMap.get(factorKey)
				: new StringBuilder(" E").append(factorKey).toString();
	}

	@Override
	public String toString (Double object) {
		double value = ((Double)(object)).doubleValue();
		int factor = 0;
		double result = value;
		double divider = 0;

		// Zero skips log10, which would be negative infinity, and is printed without a label as
		// "0".
		if (value != 0) {
			double logRadix = Math.log10(Math.abs(value));
			if (logRadix != 0)
				factor = (int) Math.floor(logRadix/ multiplierFactor);
			else
				factor = 0;

			divider = Math.pow(10, multiplierFactor * factor);

			double valueApprox = (value / divider);
			// Multiplying by 1000, rounding and dividing again keeps three decimals.
			valueApprox *= 1000;
			valueApprox = Math.round(valueApprox);
			valueApprox /= 1000;
			result = valueApprox;
		}
		
		int factorKey = multiplierFactor * factor;
		String label = getFactorLabel(factorKey);
		String valueToShow = df.format(result);
		return (result == 0) ? valueToShow : valueToShow.concat(label);
	}
	
	@Override
	public Double fromString(String string) {
		return 0d;
	}
}
