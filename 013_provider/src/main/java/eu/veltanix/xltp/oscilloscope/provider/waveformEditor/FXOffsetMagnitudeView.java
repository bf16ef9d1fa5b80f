package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXOffsetMagnitudeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

/**
 * The magnitude/offset view.
 * <p>This view features the controls of the scale of one axis :</p>
 * <ul>
 *   <li> The magnitude (value of a division) and its unit, e.g. "mV/div" </li>
 *   <li> The offset (value at the center of the display) and its unit </li>
 * </ul>
 * A value is typed and committed with Enter or on focus loss; the up/down keys and the
 * mouse wheel step the value.
 * <br/>
 */
public class FXOffsetMagnitudeView implements IFXOffsetMagnitudeView {
	// INJECTED FIELDS
	/**
	 * The display axis manager.
	 */
	@Inject
	private IFXDisplayAxisManager axisManager;

	// LOCAL FIELDS
	/**
	 * The magnitude value field.
	 */
	private TextField magnitudeField;
	/**
	 * The magnitude unit label.
	 */
	private Label magnitudeLabel;
	/**
	 * The offset value field.
	 */
	private TextField offsetField;
	/**
	 * The offset unit label.
	 */
	private Label offsetLabel;
	/**
	 * The last values shown, restored when an invalid value is typed.
	 */
	private double magnitudeValue;
	private double offsetValue;
	/**
	 * The format of the shown values.
	 */
	private DecimalFormat format = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * The list of columns of this view, added as a row of the control view grid.
	 */
	private Node[] columns;

	// CONSTRUCTOR
	/**
	 * 
	 * Instantiates a new magnitude/offset view.
	 * 
	 */
	public FXOffsetMagnitudeView() {
		super();
		this.magnitudeField = new TextField();
		this.magnitudeLabel = new Label();
		this.offsetField = new TextField();
		this.offsetLabel = new Label();

		//Column 1: magnitude
		HBox left = createColumn(this.magnitudeField, this.magnitudeLabel, Pos.CENTER_LEFT);
		//Column 2: offset
		HBox right = createColumn(this.offsetField, this.offsetLabel, Pos.CENTER_RIGHT);

		this.columns = new Node[] { left, right };
	}

	private HBox createColumn(TextField field, Label label, Pos alignment) {
		field.setPrefColumnCount(5);
		field.setAlignment(Pos.CENTER_RIGHT);
		label.setPadding(new Insets(0d, 5d, 0d, 5d));
		HBox column = new HBox(field, label);
		column.setAlignment(alignment);
		column.setPadding(new Insets(2d, 5d, 2d, 5d));
		GridPane.setHgrow(column, Priority.ALWAYS);
		return column;
	}

	// PUBLIC METHODS
	/**
	 * Initialize this view after injection completed.<br/>
	 */
	@PostConstruct
	public void postConstruct() {
		this.magnitudeLabel.textProperty().bind(this.axisManager.getMagnitudeLabelBinding());
		this.offsetLabel.textProperty().bind(this.axisManager.getOffsetLabelBinding());

		setupField(this.magnitudeField, value -> this.axisManager.updateMagnitudeFactor(value),
				steps -> this.axisManager.stepChangeMagnitude(steps), () -> this.magnitudeValue);
		setupField(this.offsetField, value -> this.axisManager.updateOffsetFactor(value),
				steps -> this.axisManager.stepChangeOffset(steps), () -> this.offsetValue);
	}

	/**
	 * Dispose this view before uninjection.<br/>
	 */
	@PreDestroy
	public void preDestroy() {
		this.magnitudeLabel.textProperty().unbind();
		this.offsetLabel.textProperty().unbind();
		clearField(this.magnitudeField);
		clearField(this.offsetField);
	}

	private void setupField(TextField field, Consumer<Double> commit, IntConsumer step,
			DoubleSupplier lastValue) {
		field.setOnAction(event -> {
			commitValue(field, commit, lastValue.getAsDouble());
			event.consume();
		});
		field.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				commitValue(field, commit, lastValue.getAsDouble());
			}
		});
		field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.UP) {
				step.accept(1);
				event.consume();
			} else if (event.getCode() == KeyCode.DOWN) {
				step.accept(-1);
				event.consume();
			} else if (event.getCode() == KeyCode.ESCAPE) {
				field.setText(this.format.format(lastValue.getAsDouble()));
				event.consume();
			}
		});
		field.setOnScroll(event -> {
			if (event.getDeltaY() != 0) {
				step.accept(event.getDeltaY() > 0 ? 1 : -1);
			}
			event.consume();
		});
	}

	private void clearField(TextField field) {
		field.setOnAction(null);
		field.setOnKeyPressed(null);
		field.setOnScroll(null);
	}

	private void commitValue(TextField field, Consumer<Double> commit, double lastValue) {
		try {
			double value = Double.parseDouble(field.getText().trim());
			if (value != lastValue) {
				commit.accept(value);
			}
		} catch (NumberFormatException e) {
			field.setText(this.format.format(lastValue));
		}
	}

	/**
	 * Update the magnitude value shown.
	 * @param newValue : the magnitude factor (value of a division without its multiplier)
	 */
	public void updateMagnitudeValue(double newValue) {
		this.magnitudeValue = newValue;
		this.magnitudeField.setText(this.format.format(newValue));
	}

	/**
	 * Update the offset value shown.
	 * @param newValue : the offset factor (value without its multiplier)
	 */
	public void updateOffsetValue(double newValue) {
		this.offsetValue = newValue;
		this.offsetField.setText(this.format.format(newValue));
	}

	// PUBLIC ACCESSORS
	/**
	 * Gets the columns of this view.<br/>
	 * <b>Required from the control view to properly spread this view on 2 columns.</b>
	 * @return the columns of this view
	 */
	@Override
	public Node[] getColumns() {
		return this.columns;
	}
}
