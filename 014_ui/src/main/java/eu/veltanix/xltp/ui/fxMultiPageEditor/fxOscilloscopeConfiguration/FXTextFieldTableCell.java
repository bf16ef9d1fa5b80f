package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

/**
 * A text field table cell that also commits on the keypad ENTER key (reported
 * as KeyCode.UNDEFINED, as in FXParamTableTreeCell) and leaves the edit when
 * the text field loses the focus.
 */
public class FXTextFieldTableCell<S, T> extends TextFieldTableCell<S, T> {

	private TextField editedField;

	public FXTextFieldTableCell(StringConverter<T> converter) {
		super(converter);
	}

	@Override
	public void startEdit() {
		super.startEdit();
		if (isEditing() && getGraphic() instanceof TextField && getGraphic() != editedField) {
			editedField = (TextField) getGraphic();

			editedField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
				if (event.getCode() == KeyCode.UNDEFINED) {
					commitEdit(getConverter().fromString(editedField.getText()));
					event.consume();
				}
			});

			editedField.focusedProperty().addListener((observable, oldValue, newValue) -> {
				if (!newValue && isEditing()) {
					cancelEdit();
				}
			});
		}
	}

}
