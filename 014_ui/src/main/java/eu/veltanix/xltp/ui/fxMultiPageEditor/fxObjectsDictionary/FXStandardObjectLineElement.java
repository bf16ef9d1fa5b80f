/*
 * Builds and binds one editor row for a standard object model, made of a name label, a value text
 * field, a suffix label, an extended-ID checkbox and a second checkbox. setRowIndex places them in
 * columns 0 to 4 of one GridPane row, and getNodes returns them in the same order for the caller
 * to add to the pane. The constructor picks a text formatter and the visible nodes from the
 * model's type, then binds the formatter value and checkboxes bidirectionally to the model.
 * doUnbind commits any pending text before removing those bindings, so the last edit reaches the
 * model.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.StandardObjectModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.AbstractTextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.COBIDTextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.Unsigned16TextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.Unsigned32TextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.Unsigned8TextFormatterManager;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * The Class FXStandardObjectLineElement.
 */
public class FXStandardObjectLineElement {
	
	/** The name label. */
	private Label nameLabel = new Label();
	
	/** The edit field. */
	private TextField editField = new TextField();
	
	/** The suffix label. */
	private Label suffixLabel = new Label();
	
	/** The ext check box SO. */
	private CheckBox extCheckBoxSO = new CheckBox();
	/** The second tick. */
	private CheckBox secondTick;

	/** The model. */
	private StandardObjectModel model;

	/** The formatter manager. */
	private AbstractTextFormatterManager<Long> formatterManager;

	/**
	 * Instantiates a new fX standard object line element.
	 *
	 * @param model the model
	 */
	public FXStandardObjectLineElement(StandardObjectModel model) {
		extCheckBoxSO.setText("EXT ID (29 bit)");
		secondTick = new CheckBox();
		this.model = model;
		// setupFields must run first because doBind uses the formatter it creates. Types with no
		// formatter have no case in doBind either.
		setupFields();
		doBind();
	}

	/**
	 * Post construct.
	 */
	@PostConstruct
	private void postConstruct(){
		// This method will  be called after il all the injection are done.
		// Injected fields here are valid.
	}

	/**
	 * Pre destroy.
	 */
	@PreDestroy
	private void preDestroy() {
	}

	/**
	 * Sets the row index.
	 *
	 * @param rowIndex the new row index
	 */
	public void setRowIndex(int rowIndex) {
		GridPane.setConstraints(nameLabel, 0, rowIndex);
		GridPane.setConstraints(editField, 1, rowIndex);
		GridPane.setConstraints(suffixLabel, 2, rowIndex);
		GridPane.setConstraints(extCheckBoxSO, 3, rowIndex);
		GridPane.setConstraints(secondTick, 4, rowIndex);
	}

	/**
	 * Gets the nodes.
	 *
	 * @return the nodes
	 */
	public List<Node> getNodes() {
		// The list order matches the column order used by setRowIndex. It is a fixed-size view
		// over the five nodes.
		return Arrays.asList(nameLabel,editField,suffixLabel,extCheckBoxSO, secondTick);
	}

	/**
	 * Update base visibility.
	 *
	 * @param isVisible the is visible
	 */
	private void updateBaseVisibility(boolean isVisible) {
		nameLabel.setVisible(isVisible);
		editField.setVisible(isVisible);
		suffixLabel.setVisible(isVisible);
	}

	/**
	 * Update ticks visibility.
	 *
	 * @param isVisible the is visible
	 */
	private void updateTicksVisibility(boolean isVisible) {
		extCheckBoxSO.setVisible(isVisible);
		secondTick.setVisible(isVisible);
	}

	/**
	 * Setup fields.
	 */
	private void setupFields() {
		// The model is dereferenced here, so the constructor needs a non-null model even though
		// doBind checks for null.
		nameLabel.setText(model.getType().toString());
		suffixLabel.setText(model.getSuffix());
		switch(model.getType()) {
		// Both register types hide the whole row and get no formatter. Nothing is bound for them
		// later.
		case ERROR_REGISTER:
			updateBaseVisibility(false);
			updateTicksVisibility(false);
			break;
		case MANUFACTURER_STATUS_REGISTER:
			updateBaseVisibility(false);
			updateTicksVisibility(false);
			break;
		// The sync COB-ID shows the extended-ID checkbox but not the second one.
		case COB_ID_SYNC_MESSAGE:
			formatterManager = new COBIDTextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			updateBaseVisibility(true);
			extCheckBoxSO.setVisible(true);
			secondTick.setVisible(false);
			break;
		case COMMUNICATION_CYCLE_PERIOD:
			// The cycle period uses a 32-bit unsigned formatter. Guard time, inhibit time and
			// heartbeat use a 16-bit formatter, and the life time factor uses an 8-bit one.
			formatterManager = new Unsigned32TextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			updateBaseVisibility(true);
			updateTicksVisibility(false);
			break;
		case GUARD_TIME:
			formatterManager = new Unsigned16TextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			updateBaseVisibility(true);
			updateTicksVisibility(false);
			break;
		case LIFE_TIME_FACTOR:
			formatterManager = new Unsigned8TextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			updateBaseVisibility(true);
			updateTicksVisibility(false);
			break;
		case COB_ID_EMCY:
			formatterManager = new COBIDTextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			// The emergency COB-ID is the only type showing both checkboxes, the second labelled
			// "Valid".
			secondTick.setText("Valid");
			updateBaseVisibility(true);
			updateTicksVisibility(true);
			break;
		case INHIBIT_TIME_EMCY:
			formatterManager = new Unsigned16TextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			updateBaseVisibility(true);
			updateTicksVisibility(false);
			break;
		case PRODUCER_HEARTBEAT_TIME:
			formatterManager = new Unsigned16TextFormatterManager();
			editField.setTextFormatter(formatterManager.getTextFormatter());
			updateBaseVisibility(true);
			updateTicksVisibility(false);
			break;				
		default:
			break;
		}
	}

	/**
	 * Do unbind.
	 */
	public void doUnbind() {
		// Committing first pushes any typed but uncommitted text through the formatter into the
		// model before the binding is dropped.
		commitPendingChanges();
		if(model != null) {
			switch(model.getType()) {
			case COB_ID_SYNC_MESSAGE:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				extCheckBoxSO.selectedProperty().unbindBidirectional(model.extIdProperty());
				secondTick.selectedProperty().unbindBidirectional(model.validProperty());
				break;
			case COMMUNICATION_CYCLE_PERIOD:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				break;
			case GUARD_TIME:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				break;
			case LIFE_TIME_FACTOR:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				break;
			case COB_ID_EMCY:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				extCheckBoxSO.selectedProperty().unbindBidirectional(model.extIdProperty());
				secondTick.selectedProperty().unbindBidirectional(model.validProperty());
				break;
			case INHIBIT_TIME_EMCY:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				break;
			case PRODUCER_HEARTBEAT_TIME:
				formatterManager.valueProperty().unbindBidirectional(model.valueProperty());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Do bind.
	 */
	private void doBind() {
		commitPendingChanges();
		if(model != null) {
			switch(model.getType()) {
			case COB_ID_SYNC_MESSAGE:
				// a.bindBidirectional(b) first copies b's value into a. So the formatter takes the
				// model's value, the formatter's extended flag takes the checkbox state, and then
				// the checkbox takes the model's extId. Through the binding chain, model extId
				// true leaves the checkbox and formatter both true.
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				((COBIDTextFormatterManager)formatterManager).isExtendedProperty().bindBidirectional(extCheckBoxSO.selectedProperty());
				extCheckBoxSO.selectedProperty().bindBidirectional(model.extIdProperty());
				break;
			case COMMUNICATION_CYCLE_PERIOD:
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				break;
			case GUARD_TIME:
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				break;
			case LIFE_TIME_FACTOR:
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				break;
			case COB_ID_EMCY:
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				((COBIDTextFormatterManager)formatterManager).isExtendedProperty().bindBidirectional(extCheckBoxSO.selectedProperty());
				extCheckBoxSO.selectedProperty().bindBidirectional(model.extIdProperty());
				// Only the emergency COB-ID binds the "Valid" checkbox to the model's valid
				// property.
				secondTick.selectedProperty().bindBidirectional(model.validProperty());
				break;
			case INHIBIT_TIME_EMCY:
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				break;
			case PRODUCER_HEARTBEAT_TIME:
				formatterManager.valueProperty().bindBidirectional(model.valueProperty());
				break;				
			default:
				break;
			}
		}
	}

	/**
	 * Commit pending changes.
	 */
	public void commitPendingChanges() {
		// commitValue runs the field's text formatter on the current text and updates its value. A
		// field without a formatter has nothing to commit.
		editField.commitValue();	
	}	
}
