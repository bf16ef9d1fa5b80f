/*
 * Sets up a Long formatter manager bounded by 0 and 2^16−1, which is 65535.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class Unsigned16TextFormatterManager extends AbstractTextFormatterManager<Long> {
	public Unsigned16TextFormatterManager() {
		super(Long.class, 10, 0, (int) (Math.pow(2, 16) - 1));
	}
}
