/*
 * Read-only pair of double bounds for one axis's data range, as returned by IFXStackableDisplay.
 */
package eu.veltanix.xltp.Oscilloscope.configuration;

public interface IFXAxisDataRange {
	double getUpper();
	double getLower();
}
