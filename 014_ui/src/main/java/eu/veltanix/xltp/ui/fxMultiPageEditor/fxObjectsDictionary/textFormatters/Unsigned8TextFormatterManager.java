/*
 * Sets up a Long formatter manager bounded by 0 and 2^8−1, which is 255.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class Unsigned8TextFormatterManager extends AbstractTextFormatterManager<Long> {
	public Unsigned8TextFormatterManager() {
		super(Long.class, 10, 0, (int) (Math.pow(2, 8) - 1));
	}
}
