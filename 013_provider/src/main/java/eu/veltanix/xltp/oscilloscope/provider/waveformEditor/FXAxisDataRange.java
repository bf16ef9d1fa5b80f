/*
 * Stores a lower and upper axis bound, set once by the constructor and read back through the
 * IFXAxisDataRange getters.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.configuration.IFXAxisDataRange;

public class FXAxisDataRange implements IFXAxisDataRange{
	private double upperValue;
	private double lowerValue;

	/**
	 * Arguments come lower first, then upper, and are stored as given, with no check that lower is
	 * at most upper.
	 */
	public FXAxisDataRange(double lower, double upper) {
		upperValue= upper;
		lowerValue= lower;
	}

	@Override
	public double getUpper() {
		return upperValue;
	}
	
	@Override
	public double getLower() {
		return lowerValue;
	}
}
