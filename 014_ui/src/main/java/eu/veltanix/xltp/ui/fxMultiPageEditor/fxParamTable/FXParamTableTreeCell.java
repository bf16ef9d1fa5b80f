/*
 * Renders a tree-table cell for parameter setup values and picks its editor per row. A ChoiceBox
 * is used when the remote controller returns enum-based values for the row's bean and the row's
 * remote index is non-negative; otherwise a TextField is used. updateItem rebuilds that editor for
 * every writable row and marks read-only rows with a pseudo-class, and startEdit shows whichever
 * editor exists. A commit never writes into the node: it shows the node's current setup-value
 * label and queues a CHANGE_SETUP_VALUE request with the remote controller.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageController;
import eu.veltanix.xltp.ui.fxParamTableXML.IFxParamTableEditorTreeNode;

import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FXParamTableTreeCell extends TreeTableCell<IFxParamTableEditorTreeNode, String> {

	private IRemoteDeviceImageController remoteController;

	private ChoiceBox<String> choiceBox;
	private TextField textBox;

	/**
	 * Lets stylesheets style non-editable cells through the read-only pseudo-class.
	 */
	private static final PseudoClass readOnly = PseudoClass.getPseudoClass("read-only");

	/**
	 * Kept false while initializeEditor builds an editor, so ChoiceBox actions commit only after
	 * setup finishes.
	 */
	private boolean detectChanges = false;

	public FXParamTableTreeCell(IRemoteDeviceImageController remoteController) {
		this.remoteController = remoteController;
	}

	private void initializeTextBox(String value) {
		textBox = new TextField();
		textBox.setText(value);

		textBox.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			// Presses JavaFX reports as UNDEFINED commit the current text and are consumed.
			if (event.getCode() == KeyCode.UNDEFINED) {
				commitEdit(textBox.getText());
				event.consume();
			}
		});

		textBox.editableProperty().bind(editableProperty());

		textBox.focusedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
			// Moving focus away while editing discards the typed text.
			if (!(boolean) newValue && isEditing()) {
				cancelEdit();
			}
		});

		// commit on ENTER
		textBox.setOnAction(event -> {
			// Commits only while this text field is the cell's shown graphic.
			if (getGraphic() != null && getGraphic().equals(textBox)) {
				commitEdit(textBox.getText());
			}
		});
	}

	private void initializeCheckBox(String selected, String[] dropDownItems) {
		choiceBox = new ChoiceBox<>();
		choiceBox.getItems().setAll(dropDownItems);
		String dropDownSelection = selected;
		// A value outside the choices falls back to the first item, e.g. value "1" with items
		// {"ON","OFF"} preselects "ON".
		if (!Arrays.asList(dropDownItems).contains(selected)) {
			dropDownSelection = dropDownItems[0];
		}
		choiceBox.getSelectionModel().select(dropDownSelection);

		// Make sure the drop down has the dimension of the table cell.
		choiceBox.minWidthProperty().bind(widthProperty());
		choiceBox.prefWidthProperty().bind(widthProperty());
		choiceBox.maxWidthProperty().bind(widthProperty());
		// Make sure the drop down is always visible, when in edit mode.
		choiceBox.setVisible(true);

		// Picking an item commits it immediately.
		choiceBox.setOnAction(event -> {
			if (detectChanges) {
				commitEdit(choiceBox.getSelectionModel().getSelectedItem());
			}
		});

		choiceBox.setOnKeyPressed(event -> {
			KeyCode code = event.getCode();
			// ENTER opens the popup; an arrow key while it is closed cancels the edit, and
			// cancelEdit hands focus back to the row.
			if (code == KeyCode.ENTER) {
				if (!choiceBox.isShowing()) {
					choiceBox.show();
				}
			} else if (code == KeyCode.UP || code == KeyCode.KP_UP || code == KeyCode.DOWN || code == KeyCode.KP_DOWN
					|| code == KeyCode.LEFT || code == KeyCode.KP_LEFT || code == KeyCode.RIGHT
					|| code == KeyCode.KP_RIGHT) {
				if (!choiceBox.isShowing()) {
					cancelEdit();
				}
			}
		});
	}

	private void changeEditableTo(boolean isEditable) {
		pseudoClassStateChanged(readOnly, !isEditable);
		setEditable(isEditable);
	}

	private void restoreTextDisplay(String textValue) {
		setContentDisplay(ContentDisplay.TEXT_ONLY);
		setGraphic(null);
		setText(textValue);
	}

	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		if (isEmpty()) {
			restoreTextDisplay(null);
			changeEditableTo(true);
		} else {
			// The row may have no item yet, in which case the cell is left as it was.
			IFxParamTableEditorTreeNode tableItem = getTreeTableRow().getItem();
			if (tableItem != null) {
				boolean isReadOnly = tableItem.readOnlyProperty().get();

				if (!isReadOnly) {
					// A fresh editor is created on every update of a writable row, replacing the
					// previous one.
					initializeEditor(item);
				}
				changeEditableTo(!isReadOnly);

				if (!isEditing()) {
					setContentDisplay(ContentDisplay.TEXT_ONLY);
					setGraphic(null);
					setText(item);
					setVisible(true);
				} else {
					if (getGraphic().equals(choiceBox)) {
						choiceBox.getSelectionModel().select(item);
					} else if (getGraphic().equals(textBox)) {
						textBox.setText(item);
					} else {
						setText(item);
					}
				}
			}
		}
	}

	private void initializeEditor(String value) {
		// Resolves the node via the tree item at this cell's index rather than the row.
		IFxParamTableEditorTreeNode tableItem = getTreeTableView().getTreeItem(getIndex()).getValue();
		if (tableItem != null) {
			detectChanges = false;
			IXmlVariableDefinition bean = (IXmlVariableDefinition) tableItem.getBean();
			String[] dropDownItems = remoteController.getEnumBasedValues(bean);
			// The unused editor is nulled so that startEdit's choiceBox null test picks the editor
			// just built.
			if (tableItem.remoteIndexProperty().get() >= 0 && dropDownItems != null) {
				textBox = null;
				initializeCheckBox(value, dropDownItems);
			} else {
				choiceBox = null;
				initializeTextBox(value);
			}
			detectChanges = true;
		}
	}

	/// JavaFX override methods:

	@Override
	public void startEdit() {
		// Editing requires the cell, the tree table and the column to be editable.
		if (!isEditable() || !getTreeTableView().isEditable() || !getTableColumn().isEditable()) {
			return;
		}
		if (!isEmpty()) {
			super.startEdit();
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			setText(null);
			setVisible(true);

			if (choiceBox != null) {
				setGraphic(choiceBox);
				choiceBox.requestFocus();
			} else {
				setGraphic(textBox);
				textBox.requestFocus();
				textBox.selectAll();
			}
		}
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();

		// Shows the node's setup-value label, not the text that was being edited.
		restoreTextDisplay((String) getTreeTableRow().getItem().setupValueLabelProperty().get());
		getTreeTableRow().requestFocus();
	}

	@Override
	public void commitEdit(String item) {
		int index = getIndex();

		// A negative index means the cell holds no row, so there is nothing to update.
		if (index < 0) {
			return;
		}

		IFxParamTableEditorTreeNode selectedNode = getTreeTableRow().getItem();
		restoreTextDisplay((String) selectedNode.setupValueLabelProperty().get());
		getTreeTableRow().requestFocus();

		requestChangeValue(selectedNode, item);

		// The superclass cancelEdit ends editing without sending a commit event to the column and
		// without re-running this class's cancelEdit.
		if (isEditing()) {
			// leave edit mode; the new value has already been requested above
			super.cancelEdit();
		}
	}

	private void requestChangeValue(IFxParamTableEditorTreeNode node, String value) {
		remoteController.addNewRequest(ERemoteImageControllerRequestsKind.CHANGE_SETUP_VALUE,
				node.remoteIndexProperty().get(), value, false, null, node.getBean());
	}
}
