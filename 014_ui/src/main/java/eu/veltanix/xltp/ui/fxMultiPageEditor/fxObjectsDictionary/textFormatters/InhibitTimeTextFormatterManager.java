/*
 * Sets up a Long formatter manager bounded to values from 0 through 65535.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class InhibitTimeTextFormatterManager extends AbstractTextFormatterManager<Long> {
	public InhibitTimeTextFormatterManager() {
		super(Long.class, 10, 0, 65535);
	}
}
