/*
 * Bounds a Long formatter manager by 0 and 2^32−1, and the long cast keeps 4294967295, which is
 * above the int range.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class Unsigned32TextFormatterManager extends AbstractTextFormatterManager<Long> {
	public Unsigned32TextFormatterManager() {
		super(Long.class, 10, 0L, (long) (Math.pow(2, 32) - 1));
	}
}
