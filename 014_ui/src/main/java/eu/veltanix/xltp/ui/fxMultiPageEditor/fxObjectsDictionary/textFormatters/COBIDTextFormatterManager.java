/*
 * Sets up a Long formatter manager with 0 and 2047 as its bounds, and lets a boolean property
 * raise the upper bound while it is true.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class COBIDTextFormatterManager extends AbstractTextFormatterManager<Long> {
	private BooleanProperty isExtended = new SimpleBooleanProperty();

	public COBIDTextFormatterManager() {
		super(Long.class, 16, 0, 2047);
		// The listener fires only on changes, so the starting false state relies on the 2047
		// passed to super.
		isExtended.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// True sets the maximum to 536870911 (2^29−1), and false restores 2047 (2^11−1).
				setMaxValue(newValue ? 536870911 : 2047);
			}
		});
	}

	public BooleanProperty isExtendedProperty() {
		return isExtended;
	}
}
