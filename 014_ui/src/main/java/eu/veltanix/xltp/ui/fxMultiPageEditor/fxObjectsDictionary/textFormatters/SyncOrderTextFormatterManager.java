/*
 * Sets up an Integer formatter manager limited to values from 0 to 240.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class SyncOrderTextFormatterManager extends AbstractTextFormatterManager<Integer> {
	public SyncOrderTextFormatterManager() {
		super(Integer.class, 10, 0, 240);
	}
}
