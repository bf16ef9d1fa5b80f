/*
 * Sets up a Long formatter manager that accepts values from 0 through 65535.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

public class EventTimerTextFormatterManager extends AbstractTextFormatterManager<Long> {
	public EventTimerTextFormatterManager() {
		super(Long.class, 10, 0, 65535);
	}
}
