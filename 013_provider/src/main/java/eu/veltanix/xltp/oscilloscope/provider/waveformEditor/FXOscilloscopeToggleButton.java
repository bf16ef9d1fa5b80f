/*
 * Builds a toggle button whose graphic is a sliding switch made of two rounded rectangles sized
 * from the button's font. The track turns red when selected and green otherwise, and its outline
 * follows the text fill. The knob slides right when selected. The text fill is recomputed from the
 * pseudo-class states: white under dark-background, black otherwise.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;

public class FXOscilloscopeToggleButton extends ToggleButton{


	private Group image;
	private Rectangle box;
	private Rectangle pin;

	public FXOscilloscopeToggleButton() {
		getStyleClass().add("xltp-toggle-button");
		double fontSize = getFont().getSize();
		image = new Group();
		// With a 12 pt font the track is 25 by 14 and the knob 12 by 12 at y 1, so the knob's left
		// edge moves between 1 and 12 and it stays inside the track.
		box = new Rectangle(0, 0, 2*fontSize+1, fontSize+2);
		box.getStyleClass().add("slide-control");
		box.setArcHeight(fontSize);
		box.setArcWidth(fontSize);
		box.strokeProperty().bind(textFillProperty());
		box.fillProperty().bind(Bindings.when(selectedProperty()).then(Color.RED).otherwise(Color.GREEN));
		pin = new Rectangle(0, 1, fontSize, fontSize);
		pin.getStyleClass().add("slide-cursor");
		pin.setArcHeight(fontSize);
		pin.setArcWidth(fontSize);
		pin.setStroke(Color.BLACK);
		pin.setFill(Color.WHITE);
		pin.translateXProperty().bind(Bindings.when(selectedProperty()).then(fontSize).otherwise(1.0));
		image.getChildren().add(box);
		image.getChildren().add(pin);

		image.getStyleClass().add("graphic");
		image.getStyleClass().add("xltp-toggle-graphic");
		
		// The pseudo-class set is the dependency, so the fill is recomputed whenever a
		// pseudo-class changes, and the track stroke bound above follows it.
		this.textFillProperty().bind(Bindings.createObjectBinding(this::computeTextFill, this.getPseudoClassStates() ));
		
		setGraphic(image);
		setContentDisplay(ContentDisplay.LEFT);
		setTextOverrun(OverrunStyle.LEADING_ELLIPSIS);
	}

	public FXOscilloscopeToggleButton(String text) {
		this();
		setText(text);
	}

	public ObjectProperty<Paint> boxFillProperty(){
		return this.box.fillProperty();
	}

	private Paint computeTextFill() {
		return this.getPseudoClassStates().contains(PseudoClass.getPseudoClass("dark-background")) ? Color.WHITE : Color.BLACK;
	}

}
