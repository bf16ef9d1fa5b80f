package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class FXOscilloscopeAcquisitionSettingsController extends AbstractFXController {

	// FXML bound elements (they have the same ID as: @FXML private XXX <name>;
	@FXML
	private ChoiceBox<EOscilloscopeTriggerPolicy> triggerPolicySelector;

	@FXML
	private TextField preTriggerField;
	@FXML
	private TextField captureTimeField;
	@FXML
	private Label estCaptureTimeField;

	// Status Console
	@FXML
	private Label configStatusLabel;
	@FXML
	private Label progressStatusLabel;

	@FXML
	private Button armButton;

	@FXML
	private Button forceButton;

	@FXML
	private Button stopButton;

	@FXML
	private Button clearButton;

	@FXML
	private CheckBox autoRearm;

	@Inject
	private FXOscilloscopeConfigController fxController;

	@Inject
	private IRemoteDeviceOscilloConfigController remoteDeviceOscilloConfigController;

	// List of the keycodes related to keyboard arrows
	private Set<KeyCode> keyboardArrowCodes;

	@PostConstruct
	public void postConstruct() {

		// Store keycodes related to keyboard arrows
		keyboardArrowCodes = new HashSet<>(Arrays.asList(KeyCode.UP, KeyCode.KP_UP, KeyCode.DOWN, KeyCode.KP_DOWN,
				KeyCode.LEFT, KeyCode.KP_LEFT, KeyCode.RIGHT, KeyCode.KP_RIGHT));

		// Available Trigger Policies
		triggerPolicySelector.getItems().addAll(EOscilloscopeTriggerPolicy.getAvailableTriggerPolicies());

		// Arm Daq button
		armButton.setOnAction((ActionEvent event) -> remoteDeviceOscilloConfigController.requestArmTrigger());

		// Clear Config button
		clearButton.setOnAction((ActionEvent event) -> remoteDeviceOscilloConfigController.requestClearConfiguration());

		// Force Stop Daq button
		stopButton.setOnAction((ActionEvent event) -> remoteDeviceOscilloConfigController.requestStop());

		// Force Daq button
		forceButton.setOnAction((ActionEvent event) -> remoteDeviceOscilloConfigController.requestForce());

		// Bind progress status elements
		progressStatusLabel.visibleProperty().bind(this.fxController.progressVisibleProperty());
		progressStatusLabel.textProperty().bind(Bindings.convert(this.fxController.progressPercentageProperty()));

		// Enable/disable elements according to the connection state
		armButton.disableProperty().bind(this.fxController.armTriggerEnabledProperty().not());
		clearButton.disableProperty().bind(this.fxController.editorEnabledProperty().not());
		stopButton.disableProperty().bind(this.fxController.stopDaqEnabledProperty().not());
		forceButton.disableProperty().bind(this.fxController.forceTriggerEnabledProperty().not());
		triggerPolicySelector.disableProperty().bind(this.fxController.editorEnabledProperty().not());
		preTriggerField.disableProperty().bind(this.fxController.editorEnabledProperty().not());
		preTriggerField.textProperty().bind(Bindings.convert(this.fxController.preTriggerTimeProperty()));
		captureTimeField.disableProperty().bind(this.fxController.editorEnabledProperty().not());
		captureTimeField.textProperty().bind(Bindings.convert(this.fxController.captureTimeProperty()));
		estCaptureTimeField.textProperty().bind(Bindings.convert(this.fxController.maxCaptureTimeProperty()));
		configStatusLabel.textProperty().bind(this.fxController.connectionStateDisplayValueProperty());

		// Auto re-arm checkbox
		autoRearm.disableProperty().bind(this.fxController.editorEnabledProperty().not());
		this.fxController.autoRearmProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			// Ensure that this operation is performed in the FX Application Thread
			Platform.runLater(() -> autoRearm.setSelected((Boolean) newValue));
		});

		/**
		 * Forward the auto re-arm checkbox state to the remote device controller
		 */
		autoRearm.setOnAction(event -> remoteDeviceOscilloConfigController.changeAutoRearm(autoRearm.isSelected()));

		// Set the value of the Trigger Policy selector from FXController
		this.fxController.triggerPolicyProperty().addListener((ChangeListener<Object>) (observable, oldValue,
				newValue) -> triggerPolicySelector.getSelectionModel().select((EOscilloscopeTriggerPolicy) newValue));

		/**
		 * Check on focus change for the Trigger Policy selector to hide the drop-down
		 * list when the selector loses the focus
		 */
		triggerPolicySelector.focusedProperty().addListener((ChangeListener<Object>) (observable, oldValue,
				newValue) -> {
			if (!((Boolean) newValue)) {
				triggerPolicySelector.hide();
			}
		});

		/**
		 * Consume key events related to keyboard arrows.
		 */
		triggerPolicySelector.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (keyboardArrowCodes.contains(event.getCode())) {
				event.consume();
			}
		});

		/**
		 * Change the selected trigger policy only when the user manually selects it
		 */
		triggerPolicySelector.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (triggerPolicySelector.isFocused()) {
						remoteDeviceOscilloConfigController
								.changeTriggerPolicy((EOscilloscopeTriggerPolicy) newValue);
					}
				});

		// Bind the value of Pre-trigger textfield to FXController property
		preTriggerField.focusedProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			/**
			 * Unbind pre-trigger value while field is being edited
			 */
			if ((Boolean) newValue) {
				preTriggerField.textProperty().unbind();
			} else {
				// Commit change on modified pre-trigger value when the field is focused out
				commitPreTriggerTimeChange();

				// Restore pre-trigger binding
				preTriggerField.textProperty()
						.bind(Bindings.convert(this.fxController.preTriggerTimeProperty()));
			}
		});

		preTriggerField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			/**
			 * Check for the ESCAPE key to cancel the edition process and revert the
			 * modification.
			 *
			 * Check for the UNDEFINED key to detect the use of the numerical keypad ENTER
			 * key.
			 */
			if (event.getCode() == KeyCode.ESCAPE) {
				preTriggerField.setText(Float.toString(this.fxController.preTriggerTimeProperty().get()));
				event.consume();
			} else if (event.getCode() == KeyCode.UNDEFINED) {
				preTriggerField.fireEvent(new ActionEvent());
				event.consume();
			}
		});

		// Use 'Enter' key to save the modified value
		preTriggerField.setOnAction(event -> commitPreTriggerTimeChange());

		// Bind the value of Capture Time textfield to FXController property
		captureTimeField.focusedProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			/**
			 * Unbind capture time value while field is being edited
			 */
			if ((Boolean) newValue) {
				captureTimeField.textProperty().unbind();
			} else {
				/**
				 * Commit change on modified capture time value when the field is focused out
				 */
				commitCaptureTimeChange();

				// Restore capture time binding
				captureTimeField.textProperty().bind(Bindings.convert(this.fxController.captureTimeProperty()));
			}
		});

		captureTimeField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			/**
			 * Check for the ESCAPE key to cancel the edition process and revert the
			 * modification.
			 *
			 * Check for the UNDEFINED key to detect the use of the numerical keypad ENTER
			 * key.
			 */
			if (event.getCode() == KeyCode.ESCAPE) {
				captureTimeField.setText(Float.toString(this.fxController.captureTimeProperty().get()));
				event.consume();
			} else if (event.getCode() == KeyCode.UNDEFINED) {
				captureTimeField.fireEvent(new ActionEvent(captureTimeField, captureTimeField));
				event.consume();
			}
		});

		// Use 'Enter' key to save the modified value
		captureTimeField.setOnAction(event -> commitCaptureTimeChange());
	}

	/**
	 * Convert the modified value of pre-trigger time text field and send it to the
	 * remote device oscilloscope configuration controller.
	 *
	 * If the value is not a valid float, it catches the exception and restores the
	 * original value.
	 */
	private void commitPreTriggerTimeChange() {
		try {
			float preTriggerValue = Float.parseFloat(preTriggerField.getText());
			remoteDeviceOscilloConfigController.changePreTriggerTime(preTriggerValue);
		} catch (NumberFormatException e) {

			// If the value is not a valid float, restore the original value
			preTriggerField.setText(Float.toString(this.fxController.preTriggerTimeProperty().get()));
		}
	}

	/**
	 * Convert the modified value of capture time text field and send it to the
	 * remote device oscilloscope configuration controller.
	 *
	 * If the value is not a valid float, it catches the exception and restores the
	 * original value.
	 */
	private void commitCaptureTimeChange() {
		try {
			float captureTimeValue = Float.parseFloat(captureTimeField.getText());
			remoteDeviceOscilloConfigController.changeCaptureTime(captureTimeValue);
		} catch (NumberFormatException e) {
			captureTimeField.setText(Float.toString(this.fxController.captureTimeProperty().get()));
		}
	}
}
