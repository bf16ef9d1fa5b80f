/*
 * Edits the communication parameters of whichever PDO object model is currently selected. It
 * listens to the selection list of the injected selection controller and binds the grid's text
 * fields, checkboxes and type boxes bidirectionally to that model's properties, while the model's
 * visibility properties decide which rows are shown. On each selection change, text still being
 * typed is first committed into the model that is still bound; then the outgoing model is unbound
 * and the incoming one bound, so each control is tied to at most one model at a time. Text fields
 * reach the model through formatter managers, whose value properties are what get bound.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.AbstractPDOModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.RXPDOModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.TXPDOModel;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.COBIDTextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.EventTimerTextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.InhibitTimeTextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.SyncOrderTextFormatterManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.textFormatters.SyncStartTextFormatterManager;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

public class FXPDOCommunicationParametersController {

	@FXML
	private GridPane commParamsGridContainer;

	@FXML
	private Label cobIDLabel;

	@FXML
	private TextField cobIDField;
	
	@FXML
	private Label cobIDSuffix;

	@FXML
	private Label typeLabel;

	@FXML
	private ComboBox<ErxPDOType> rxPDOTypeSelectionBox;

	@FXML
	private ComboBox<EtxPDOType> txPDOTypeSelectionBox;

	@FXML
	private Label txPDOSyncOrderLabel;

	@FXML
	private Spinner<Integer> txPDOSyncOrderSpinner;
	
	@FXML
	private Label txPDOSyncOrderSuffix;


	@FXML
	private Label inhibitTimeLabel;

	@FXML
	private TextField inhibitTimeField;
	
	@FXML
	private Label inhibitTimeSuffix;

	@FXML
	private Label eventTimerLabel;

	@FXML
	private TextField eventTimerField;
	
	@FXML
	private Label eventTimerSuffix;

	@FXML
	private Label syncStartLabel;

	@FXML
	private TextField syncStartField;

	@FXML
	private CheckBox validCheckbox;

	@FXML
	private CheckBox extCheckbox;

	@FXML
	private CheckBox rtrCheckBox;

	/**
	 * Each manager owns a TextFormatter that initialize installs on one field. Its valueProperty,
	 * not the raw text, is bound to the model, so the model receives parsed values.
	 */
	private COBIDTextFormatterManager cobIdTextFormatterManager = new COBIDTextFormatterManager();

	private InhibitTimeTextFormatterManager inhibitTimeTextFormatterManager = new InhibitTimeTextFormatterManager();

	private EventTimerTextFormatterManager eventTimerTextFormatterManager = new EventTimerTextFormatterManager();

	private SyncOrderTextFormatterManager syncOrderTextFormatterManager = new SyncOrderTextFormatterManager();

	private SyncStartTextFormatterManager syncStartTextFormatterManager = new SyncStartTextFormatterManager();
	
	/**
	 * Just hold the object model TXPDO flag.
	 */
	private BooleanProperty isTXPDO = new SimpleBooleanProperty();
	
	/**
	 * Only used in case of the TXPDO to know if the accessors related 
	 * fields have to be hidden or not when synchronous cyclic mode is used.
	 */
	private BooleanBinding TXPDOAccessorFieldsVisibility;

	/**
	 * Sync order range is 1 to 240, starting at 1. The factory is not bound to the model;
	 * applyNewModel copies the model's value into it.
	 */
	private SpinnerValueFactory.IntegerSpinnerValueFactory spinnerFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(
			1, 240, 1);

	/**
	 * Reacts to selection changes by committing pending edits, then unbinding the removed model
	 * and binding the added one.
	 */
	private ListChangeListener<? super AbstractPDOModel> selectionListener = new ListChangeListener<AbstractPDOModel>() {

		@Override
		public void onChanged(javafx.collections.ListChangeListener.Change<? extends AbstractPDOModel> change) {
			// A single Change can carry several steps, and each must be visited with next() before
			// its getters are valid.
			while (change.next()) {

				// First sync the text field and object model values
				commitPendingChanges();

				// A replacement is a removal plus an addition at the same place. Unbinding before
				// binding keeps controls from being tied to two models. Only the first removed and
				// the first added element are handled, so the editor follows one selected model.
				if (change.wasReplaced()) {
					disconnectOldModel(change.getRemoved().get(0));
					applyNewModel(change.getAddedSubList().get(0));

				} else if (change.wasAdded()) {
					applyNewModel(change.getAddedSubList().get(0));
				} else if (change.wasRemoved()) {
					disconnectOldModel(change.getRemoved().get(0));
				}

			}

		}

	};

	/**
	 * Source of the selection events; it is used in postConstruct and preDestroy to add and remove
	 * the listener.
	 */
	@Inject
	private FXPDOObjectSelectionController pdoObjectSelectionController;

	public void initialize() {
		cobIDField.setTextFormatter(cobIdTextFormatterManager.getTextFormatter());
		// Toggling the ext checkbox changes the COB-ID formatter's extended mode. Because
		// applyNewModel also binds this checkbox to the model's extId, the model's flag reaches
		// the formatter through the checkbox.
		cobIdTextFormatterManager.isExtendedProperty().bindBidirectional(extCheckbox.selectedProperty());

		txPDOSyncOrderSpinner.setEditable(true);
		txPDOSyncOrderSpinner.getEditor().setTextFormatter(syncOrderTextFormatterManager.getTextFormatter());
		// The editor already carries the sync-order formatter when the factory is set, so typed
		// text is filtered from the start.
		txPDOSyncOrderSpinner.setValueFactory(spinnerFactory);

		rxPDOTypeSelectionBox.getItems().setAll(ErxPDOType.values());
		txPDOTypeSelectionBox.getItems().setAll(EtxPDOType.values());

		// True only when the TX type box is visible and holds SYNCHRONOUS_CYCLIC. For example, an
		// RX model hides the TX box, which gives false whatever its value. Calling equals on the
		// constant avoids a NullPointerException while the box value is null.
		TXPDOAccessorFieldsVisibility = Bindings.createBooleanBinding(
				() -> txPDOTypeSelectionBox.visibleProperty().getValue()
						& (EtxPDOType.SYNCHRONOUS_CYCLIC.equals(txPDOTypeSelectionBox.getValue())),
				txPDOTypeSelectionBox.valueProperty(), txPDOTypeSelectionBox.visibleProperty());
		// Label, spinner and suffix of the sync-order row all follow that one binding.
		txPDOSyncOrderLabel.visibleProperty().bind(TXPDOAccessorFieldsVisibility);
		txPDOSyncOrderSpinner.visibleProperty().bind(TXPDOAccessorFieldsVisibility);
		txPDOSyncOrderSuffix.visibleProperty().bind(TXPDOAccessorFieldsVisibility);

		eventTimerField.setTextFormatter(eventTimerTextFormatterManager.getTextFormatter());

		inhibitTimeField.setTextFormatter(inhibitTimeTextFormatterManager.getTextFormatter());

		syncStartField.setTextFormatter(syncStartTextFormatterManager.getTextFormatter());

		// Hidden and unmanaged, the grid takes no layout space until a model with a communication
		// part is applied.
		commParamsGridContainer.setVisible(false);
		commParamsGridContainer.setManaged(false);

		// Child positions are not rounded to whole pixels.
		commParamsGridContainer.setSnapToPixel(false);

		// Disable all controls to make sure this is in sync with the visibility
		updateDisablements(true);

	}

	/**
	 * Registers the selection listener once injection is done, so pdoObjectSelectionController is
	 * set by then.
	 */
	@PostConstruct
	public void postConstruct() {
		pdoObjectSelectionController.addSelectionListener(selectionListener);

	}

	/**
	 * Removes the listener, so the selection controller stops calling into this controller.
	 */
	@PreDestroy
	public void preDestroy() {
		pdoObjectSelectionController.removeSelectionListener(selectionListener);

	}

	/**
	 * Reverses applyNewModel for one model and does nothing on null. Each unbindBidirectional call
	 * names the same pair of properties that was bound, because a bidirectional link is only
	 * removed for that exact pair.
	 */
	private void disconnectOldModel(AbstractPDOModel model) {
		if (model != null) {
			commParamsGridContainer.setManaged(false);
			commParamsGridContainer.setVisible(false);
			updateDisablements(true);

			extCheckbox.selectedProperty().unbindBidirectional(model.extIdProperty());

			isTXPDO.unbindBidirectional(model.isTXPDOProperty());

			validCheckbox.selectedProperty().unbindBidirectional(model.validProperty());
			rtrCheckBox.selectedProperty().unbindBidirectional(model.rtrAllowedProperty());

			cobIdTextFormatterManager.valueProperty().unbindBidirectional(model.cobIdProperty());

			eventTimerTextFormatterManager.valueProperty().unbindBidirectional(model.eventTimerProperty());
			inhibitTimeTextFormatterManager.valueProperty().unbindBidirectional(model.inhibitTimeProperty());

			eventTimerTextFormatterManager.valueProperty().unbindBidirectional(model.eventTimerProperty());
			syncOrderTextFormatterManager.valueProperty().unbindBidirectional(model.syncOrderProperty());

			syncStartTextFormatterManager.valueProperty().unbindBidirectional(model.syncStartProperty());

			// The type box is chosen by the model's runtime class; a model of neither class leaves
			// both boxes as they are.
			if (model instanceof TXPDOModel) {
				txPDOTypeSelectionBox.valueProperty().unbindBidirectional(((TXPDOModel) model).pdoTypeProperty());
			}
			else if (model instanceof RXPDOModel) {
			rxPDOTypeSelectionBox.valueProperty().unbindBidirectional(((RXPDOModel) model).pdoTypeProperty());
		}
			// Passing null sends each helper into its unbind branch.
			bindCobIdVisible(null);
			bindTypeVisible(null);
			bindInhibitTimeVisible(null);
			bindEventTimerVisible(null);
			bindSyncStartVisible(null);
		}
	}

	/**
	 * Binds every control to the given model and does nothing on null. The grid is shown only when
	 * the model has a communication part.
	 */
	private void applyNewModel(AbstractPDOModel model) {
		if (model != null) {
			commParamsGridContainer.setManaged(model.hasCommPart());
			commParamsGridContainer.setVisible(model.hasCommPart());

			// bindBidirectional first copies the model's value into the control, so the controls
			// show the new model's values before any user edit.
			extCheckbox.selectedProperty().bindBidirectional(model.extIdProperty());

			isTXPDO.bindBidirectional(model.isTXPDOProperty());
			
			validCheckbox.selectedProperty().bindBidirectional(model.validProperty());
			rtrCheckBox.selectedProperty().bindBidirectional(model.rtrAllowedProperty());

			cobIdTextFormatterManager.valueProperty().bindBidirectional(model.cobIdProperty());

			eventTimerTextFormatterManager.valueProperty().bindBidirectional(model.eventTimerProperty());
			inhibitTimeTextFormatterManager.valueProperty().bindBidirectional(model.inhibitTimeProperty());

			eventTimerTextFormatterManager.valueProperty().bindBidirectional(model.eventTimerProperty());
			syncOrderTextFormatterManager.valueProperty().bindBidirectional(model.syncOrderProperty());
			// The spinner's factory is outside the bindings, so the model's sync order is copied
			// in once here. The factory keeps its value within 1 to 240.
			spinnerFactory.setValue(model.syncOrderProperty().getValue());

			syncStartTextFormatterManager.valueProperty().bindBidirectional(model.syncStartProperty());

			if (model instanceof TXPDOModel) {
				// Gives the TX combo box the TX model's own PDO type enum property.
				txPDOTypeSelectionBox.valueProperty().bindBidirectional(((TXPDOModel) model).pdoTypeProperty());
			}
			else if (model instanceof RXPDOModel) {
			rxPDOTypeSelectionBox.valueProperty().bindBidirectional(((RXPDOModel) model).pdoTypeProperty());
		}
			// Visibility is bound after the values, so rows appear already holding the new model's
			// data.
			bindCobIdVisible(model);
			bindTypeVisible(model);
			bindInhibitTimeVisible(model);
			bindEventTimerVisible(model);
			bindSyncStartVisible(model);

			// Enabling comes last, once every binding to the new model is in place.
			updateDisablements(false);
		}
	}

	/**
	 * Ties the visibility of the COB-ID label, field, suffix and checkboxes to the model flag. The
	 * RTR box needs both flags true: with cobIdPartsVisible true but isTXPDO false it stays
	 * hidden.
	 */
	private void bindCobIdVisible(AbstractPDOModel model) {
		if (model != null) {
			cobIDLabel.visibleProperty().bind(model.cobIdPartsVisibleProperty());
			cobIDField.visibleProperty().bind(model.cobIdPartsVisibleProperty());
			cobIDSuffix.visibleProperty().bind(model.cobIdPartsVisibleProperty());

			validCheckbox.visibleProperty().bind(model.cobIdPartsVisibleProperty());
			extCheckbox.visibleProperty().bind(model.cobIdPartsVisibleProperty());
			// RTR only shown for TXPDOs
			rtrCheckBox.visibleProperty()
					.bind(model.cobIdPartsVisibleProperty().and(model.isTXPDOProperty()));

		} else {

			// After unbind each property keeps its last bound value until it is bound again.
			cobIDLabel.visibleProperty().unbind();
			cobIDField.visibleProperty().unbind();
			cobIDSuffix.visibleProperty().unbind();
		}
	}

	/*
	 * Set visibility to the right control according the PDO type.
	 */
	private void bindTypeVisible(AbstractPDOModel model) {
		// When the type row is visible, isTXPDO picks exactly one box: true shows the TX box,
		// false the RX box. The TX box's visibility also feeds TXPDOAccessorFieldsVisibility, so
		// the sync-order row follows it.
		if (model != null) {
			typeLabel.visibleProperty().bind(model.pdoTypeVisibleProperty());

			rxPDOTypeSelectionBox.visibleProperty()
					.bind(model.pdoTypeVisibleProperty().and(model.isTXPDOProperty().not()));

			txPDOTypeSelectionBox.visibleProperty()
					.bind(model.pdoTypeVisibleProperty().and(model.isTXPDOProperty()));

		} else {
			typeLabel.visibleProperty().unbind();
		}
	}

	/**
	 * Label, field and suffix of the inhibit time row follow the model's inhibitTimerVisible flag;
	 * null unbinds them.
	 */
	private void bindInhibitTimeVisible(AbstractPDOModel model) {
		if (model != null) {
			inhibitTimeLabel.visibleProperty().bind(model.inhibitTimerVisibleProperty());
			inhibitTimeField.visibleProperty().bind(model.inhibitTimerVisibleProperty());
			inhibitTimeSuffix.visibleProperty().bind(model.inhibitTimerVisibleProperty());

		} else {
			inhibitTimeLabel.visibleProperty().unbind();
			inhibitTimeField.visibleProperty().unbind();
			inhibitTimeSuffix.visibleProperty().unbind();
		}
	}

	/**
	 * The three event timer controls follow eventTimerVisible; null unbinds them.
	 */
	private void bindEventTimerVisible(AbstractPDOModel model) {
		if (model != null) {
			eventTimerLabel.visibleProperty().bind(model.eventTimerVisibleProperty());
			eventTimerField.visibleProperty().bind(model.eventTimerVisibleProperty());
			eventTimerSuffix.visibleProperty().bind(model.eventTimerVisibleProperty());

		} else {
			eventTimerLabel.visibleProperty().unbind();
			eventTimerField.visibleProperty().unbind();
			eventTimerSuffix.visibleProperty().unbind();
		}
	}

	/**
	 * Sync start has no suffix, so only its label and field are bound or unbound.
	 */
	private void bindSyncStartVisible(AbstractPDOModel model) {
		if (model != null) {
			syncStartLabel.visibleProperty().bind(model.syncStartVisibleProperty());
			syncStartField.visibleProperty().bind(model.syncStartVisibleProperty());

		} else {
			syncStartLabel.visibleProperty().unbind();
			syncStartField.visibleProperty().unbind();
		}
	}

	/**
	 * true greys the controls out and false enables them. It is called with true from initialize
	 * and disconnectOldModel, and with false at the end of applyNewModel.
	 */
	private void updateDisablements(boolean disable) {
		txPDOTypeSelectionBox.setDisable(disable);
		rxPDOTypeSelectionBox.setDisable(disable);

		cobIDField.setDisable(disable);
		extCheckbox.setDisable(disable);
		validCheckbox.setDisable(disable);
		rtrCheckBox.setDisable(disable);
		cobIDField.setDisable(disable);

		eventTimerField.setDisable(disable);

		inhibitTimeField.setDisable(disable);

		eventTimerField.setDisable(disable);

		syncStartField.setDisable(disable);
	}

	/**
	 * The selection listener calls this before rebinding, so text typed but not yet committed
	 * reaches the model that is still bound and is not lost. Hidden fields are skipped.
	 */
	public void commitPendingChanges() {

		/*
		 * Commit pending edits of the visible fields to the object model
		 */
		if (cobIDField.isVisible()) {
			// commitValue runs the field's formatter on its current text and stores the result as
			// the formatter value, which the binding passes to the model.
			cobIDField.commitValue();

		}

		if (txPDOSyncOrderSpinner.isVisible()) {
			// Parses the spinner editor's text into the value factory.
			txPDOSyncOrderSpinner.commitValue();

		}

		if (eventTimerField.isVisible()) {
			eventTimerField.commitValue();

		}

		if (inhibitTimeField.isVisible()) {
			inhibitTimeField.commitValue();

		}

		if (syncStartField.isVisible()) {
			syncStartField.commitValue();

		}
	}

}
