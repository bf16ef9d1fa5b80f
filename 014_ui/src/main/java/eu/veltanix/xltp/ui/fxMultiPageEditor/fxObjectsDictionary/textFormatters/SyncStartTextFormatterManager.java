/*
 * Sets up a Long formatter manager limited to values from 0 to 240.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class SyncStartTextFormatterManager extends AbstractTextFormatterManager<Long> {
	public SyncStartTextFormatterManager() {
		super(Long.class, 10, 0, 240);
	}
}
