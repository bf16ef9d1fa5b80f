/*
 * Draws one display cursor as a 1-pixel line over a display stack, with a flag listing the values
 * at the cursor and a hover flag listing per-series hints. The injected cursor model holds the
 * relative position (0 to 1); a change to it marks the view for layout, and layoutChildren turns
 * it into a pixel display position that the view's layoutX (vertical cursor) or layoutY
 * (horizontal cursor) is bound to. Mouse drags write a new relative position back to the model,
 * and selection is shared through the cursors manager. The view needs injection and the
 * @PostConstruct step before it reacts to anything; @PreDestroy releases the bindings it made.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.util.Pair;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;

public class FXDisplayCursorView extends Group {
	private Rectangle cursorLine;
	
	private VBox cursorFlag;
	private VBox hintsFlag;
	
	/**
	 * Stroke is drawn outside the rectangle, so this widens the grab area on each side of the
	 * 1-pixel line without moving it.
	 */
	private final double borderWidth = 4.0d;
	/**
	 * Thickness of the line across its axis; the other dimension is bound to the stack size in
	 * cursorViewPostConstruct.
	 */
	private final double cursorFixedSize = 1.0d;
	private Color standardBorderColor;
	private Color selectedBorderColor;
	private Color fillColor;
	
	@Inject
	private FXWaveformEditorController waveformController;
	
	@Inject
	private IFXAxisManagerBroker managerBroker;
	
	@Inject
	private IFXDisplayStack parentStack;
	
	@Inject
	private FXStackableCursorsPanel parentCursorPanel;
	
	@Inject
	private IFXDisplayCursor cursorModel;
	
	@Inject
	private FXCursorsManager cursorsManager;
	
	@Inject
	private IEclipseContext context;
	
	/**
	 * Only cursorFlag is added here; hintsFlag joins the children lazily on the first hover in
	 * updateHintsFlag.
	 */
	public FXDisplayCursorView() {
		super();
		setManaged(true);

		fillColor = Color.CYAN;
		// The opacity factor makes the idle border a faint halo of the fill colour; the selected
		// border uses 0.5.
		standardBorderColor = fillColor.deriveColor(1, 1, 1, 0.2);
		selectedBorderColor = Color.YELLOW.deriveColor(1, 1, 1, 0.5);
		
		// Initialize graphical objects
		cursorFlag = new VBox();
		hintsFlag = new VBox();
		
		cursorFlag.getStyleClass().add("cursor-flag");
		hintsFlag.getStyleClass().add("cursor-flag");
		
		cursorLine = new Rectangle();
		cursorLine.setStrokeType(StrokeType.OUTSIDE);
		cursorLine.setStrokeLineCap(StrokeLineCap.BUTT);
		cursorLine.setStrokeWidth(borderWidth);
		cursorLine.setStroke(standardBorderColor);
		cursorLine.setStrokeMiterLimit(1.0d);
		cursorLine.setFill(fillColor);
		cursorLine.setVisible(true);
		
		getChildren().add(cursorLine);
		getChildren().add(cursorFlag);
	}
	
	@PostConstruct
	public void cursorViewPostConstruct() {
		// Set up selection
		this.cursorModel.cursorSelectedProperty().bind(this.cursorsManager.selectedCursorProperty().isEqualTo(this.cursorModel));
		this.cursorModel.cursorSelectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)->{
			if (newValue) {
				this.cursorLine.setStroke(selectedBorderColor);
				// Brings the selected cursor above overlapping sibling cursors so it can be
				// grabbed.
				this.toFront();
			} else {
				this.cursorLine.setStroke(standardBorderColor);
			}
			requestLayout();
		});
		
		// Set up dirty marking
		this.cursorModel.displayRelativePositionProperty().addListener((InvalidationListener)e->{
			// Flagging the node dirty ensures layoutChildren runs on the next pulse, which
			// recomputes the pixel position and the flag text.
			setNeedsLayout(true);
			requestLayout();
		});
		
		// Set up geometrical properties
		if (this.cursorModel.isVertical()) {
			this.cursorLine.xProperty().set(0.0d);
			this.cursorLine.yProperty().set(0.0d);
			this.cursorLine.heightProperty().bind(this.parentStack.heightProperty());
			this.cursorLine.widthProperty().set(cursorFixedSize);
			this.cursorFlag.layoutYProperty().set(4.0d);
			// The following needs improving
			this.cursorFlag.layoutXProperty().bind(
					Bindings.when(layoutXProperty().add(cursorFlag.widthProperty()).greaterThan(this.parentCursorPanel.getClipWidth()))
					.then(cursorFlag.widthProperty().negate().subtract(4.0d))
					.otherwise(4.0d));
			this.hintsFlag.layoutXProperty().bind(
					Bindings.when(layoutXProperty().add(hintsFlag.widthProperty()).greaterThan(this.parentCursorPanel.getClipWidth()))
					.then(hintsFlag.widthProperty().negate().subtract(4.0d))
					.otherwise(4.0d));
			// The display position written by repositionCursor moves the whole group horizontally.
			this.layoutXProperty().bind(this.cursorModel.displayPositionProperty());
		} else {
			this.cursorLine.xProperty().set(0.0d);
			this.cursorLine.yProperty().set(0.0d);
			this.cursorLine.widthProperty().bind(this.parentStack.widthProperty());
			this.cursorLine.heightProperty().set(cursorFixedSize);
			this.cursorFlag.layoutXProperty().set(5.0d);
			// The following needs improving
			this.cursorFlag.layoutYProperty().bind(
					Bindings.when(layoutYProperty().subtract(cursorFlag.heightProperty()).lessThan(0))
					.then(4.0d)
					.otherwise(cursorFlag.heightProperty().negate().subtract(4.0d)));
			this.hintsFlag.layoutYProperty().bind(
					Bindings.when(layoutYProperty().subtract(hintsFlag.heightProperty()).lessThan(0))
					.then(4.0d)
					.otherwise(hintsFlag.heightProperty().negate().subtract(4.0d)));
			this.layoutYProperty().bind(this.cursorModel.displayPositionProperty());
		}
		
		// Set up interaction responses
		cursorLine.setOnMouseEntered(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				updateHintsFlag(event);
			}
		});
		
		cursorLine.setOnMouseExited(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				removeHintsFlag();
			}
		});
		
		cursorLine.setOnMousePressed(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				// Ctrl-clicks, clicks while zoom is active and non-primary buttons are not treated
				// as selection; the event is consumed in every case so it does not reach the
				// panels underneath.
				if (!event.isControlDown() && ! FXDisplayCursorView.this.managerBroker.isZoomActive() && event.isPrimaryButtonDown()) {
					FXDisplayCursorView.this.cursorsManager.setCursorSelected(FXDisplayCursorView.this.cursorModel);
				}
				event.consume();
			}
		});
		
		cursorLine.setOnDragDetected(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				if (!event.isControlDown() && !event.isShiftDown())
				cursorLine.startFullDrag();
				event.consume();
			}
		});
		
		cursorLine.setOnMouseDragReleased(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				Point2D position = getEventPosition(event);
				if (!cursorLine.contains(position)) {
					// Hides the hint only when the release happens off the line; releasing on the
					// line keeps it shown as with a hover.
					removeHintsFlag();
				}
				event.consume();
			}
		});
		
		cursorLine.setOnMouseDragged(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				if (!event.isControlDown() && !event.isShiftDown()) {
					// Selection is cleared while dragging, then the model position and the hint
					// flag follow the mouse.
					FXDisplayCursorView.this.cursorsManager.setCursorSelected(null);
					updateCursorPosition(event);
					updateHintsFlag(event);
				}
				event.consume();
			}
		});
		
		
		// Set up color change
		initializeDarkBackgroundListener();
		
		// Set up synchronization with the WaveformPart
		cursorModel.displayRelativePositionProperty().addListener(waveformController.getDirtyInvalidationListener());
	}
	
	@PreDestroy
	public void cursorViewPreDestroy() {
		this.cursorModel.cursorSelectedProperty().unbind();
		
		cursorModel.displayRelativePositionProperty().removeListener(waveformController.getDirtyInvalidationListener());
		
		cursorLine.setOnMouseExited(null);
		cursorLine.setOnMouseEntered(null);
		
		cursorLine.heightProperty().unbind();
		cursorLine.widthProperty().unbind();
		cursorFlag.layoutXProperty().unbind();
		hintsFlag.layoutXProperty().unbind();
		cursorFlag.layoutYProperty().unbind();
		hintsFlag.layoutYProperty().unbind();
	}

	private void initializeDarkBackgroundListener() {
		// runAndTrack re-runs changed whenever the "darkBackground" context value it read changes;
		// returning true keeps the tracking alive.
		context.runAndTrack(new RunAndTrack() {
			
			@Override
			public boolean changed(IEclipseContext context) {
				Boolean isDark = (Boolean) context.get("darkBackground");
				if (isDark != null) {
					setDarkbackgroundPseudoClass(isDark.booleanValue());
				}
				return true;
			}

		});		
		
	}
	
	private void setDarkbackgroundPseudoClass(boolean isDark) {
		PseudoClass darkPC = PseudoClass.getPseudoClass("dark-background");
		// The primitive argument resolves to the Node method, switching the pseudo-class on this
		// group; the boxed call below resolves to the overload declared in this class and reaches
		// the two flags.
		pseudoClassStateChanged(darkPC, isDark);
		pseudoClassStateChanged(darkPC, Boolean.valueOf(isDark));
	}
	
	/**
	 * Turns the model's relative position into pixels along the panel width or height and clamps
	 * it before storing it as the display position. Example: 0.25 on an 800-px panel gives 200.
	 */
	public void repositionCursor() {
		double position = getCursorLinePosition();
		double upperBound;
		if (this.cursorModel.isVertical()) {
			upperBound = this.parentCursorPanel.getWidth();
		} else {
			upperBound = this.parentCursorPanel.getHeight();
		}
		
		double finalPosition = clipPosition(position, 0.0d, upperBound);
		
		this.cursorModel.setDisplayPosition(finalPosition);
	}
	
	/**
	 * Divides a pixel coordinate by the extent and clamps the ratio to 0..1; with x=300 on a
	 * 600-px stack the result is 0.5, and x=-20 gives 0.
	 */
	private double clipRelativePosition(double currentPosition, double upperBound) {
		double result = currentPosition/upperBound;
		
		if (result < 0.0d) {
			result = 0.0d;
		} else if (result > 1.0d) {
			result = 1.0d;
		}
		
		return result;
	}
	
	/**
	 * Values at or below the minimum snap to it; values at or above the maximum become maximum
	 * minus one, so 800 on an 800-px panel yields 799 and the line stays inside the panel.
	 */
	private double clipPosition(double currentPosition, double minValue, double maxValue) {
		double result = currentPosition;
		if (currentPosition <= minValue) {
			result = minValue;
		} else if (currentPosition >= maxValue) {
			result = maxValue - 1.0d;
		}
		
		return result;
	}
	
	private double getCursorLinePosition() {
		double relativePosition = cursorModel.displayRelativePositionProperty().get();
		
		return (this.cursorModel.isVertical()? relativePosition*this.parentCursorPanel.getWidth() : relativePosition*this.parentCursorPanel.getHeight());
	}
	
	/**
	 * Runs after every position change flagged in cursorViewPostConstruct, so position and
	 * displayed values are refreshed together.
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		
		// Update cursor position
		repositionCursor();
		
		// Update cursor value text
		updateFlagContent();
	}
	
	public void updateFlagContent() {
		List<Pair<String, ObjectProperty<? extends Paint>>> values = null;
		if (this.cursorModel.isVertical()) {
			// A vertical cursor reads values at a time position; a horizontal one reads values on
			// the vertical axes.
			values = this.managerBroker.getValueAtThatTimeForDisplay(this.parentStack, getCursorLinePosition());
		} else {
			values = this.managerBroker.getValueOnVerticalAxesForDisplay(this.parentStack, getCursorLinePosition());			
		}
		
		// Ensure that the number of children matches the number of values
		if (values.size() < cursorFlag.getChildren().size()) {
			cursorFlag.getChildren().subList(values.size(), cursorFlag.getChildren().size()).clear();
		}
		
		// Update children values/colors or modify them to match 
		List<Node> childNodes = cursorFlag.getChildren();
		for (int index = 0; index < values.size(); index++) {
			Pair<String, ObjectProperty<? extends Paint>> item = values.get(index);
			Label child = null;
			if (index < childNodes.size()) {
				child = (Label) childNodes.get(index);
				child.setText(item.getKey());
				// bind replaces any earlier binding, so a reused label follows the new colour
				// property.
				child.textFillProperty().bind(item.getValue());
			} else {
				child = createText(item.getKey(), item.getValue());
				cursorFlag.getChildren().add(index, child);
			}
			
			VBox.setMargin(child, new Insets(2.0d));
		}
		
		// Re-adds the flag if it was taken out of the children, so updates never leave it
		// detached.
		if (!getChildren().contains(cursorFlag)) {
			getChildren().add(cursorFlag);
		}
		
		cursorFlag.toFront();
		cursorFlag.autosize();
	}
	
	private Label createText(String textContent, ReadOnlyObjectProperty<? extends Paint> textColor) {
		Label result = new Label(textContent);
		result.setFont(Font.font("Font Awesome 5 Free Regular", 12));
		result.setBorder(null);
		result.textFillProperty().bind(textColor);
		
		return result;
	}
	
	private Point2D getEventPosition(MouseEvent event) {
		Point2D currentPosition = new Point2D(event.getSceneX(), event.getSceneY());
		// Converts to the panel's coordinate space, the same space the clip bounds and panel size
		// refer to.
		return parentCursorPanel.sceneToLocal(currentPosition);
	}
	
	private void updateCursorPosition(MouseEvent event) {
		Point2D localPos = getEventPosition(event);
		double eventPosition;
		double upperBound;
		
		if (this.cursorModel.isVertical()) {
			eventPosition = localPos.getX();
			// The stack extent is the divisor here, while getCursorLinePosition multiplies by the
			// cursor panel's extent.
			upperBound = this.parentStack.widthProperty().get();
		} else {	
			eventPosition = localPos.getY();
			upperBound = this.parentStack.heightProperty().get();
		}
		
		double finalLocation = clipRelativePosition(eventPosition, upperBound);
		
		cursorModel.displayRelativePositionProperty().setValue(finalLocation);
	}
	
	private void updateHintsFlag(MouseEvent event) {
		if (!getChildren().contains(hintsFlag)) {
			getChildren().add(hintsFlag);
		}
		
		// One inner list per hint row; each row becomes an HBox and each pair a coloured label,
		// reused in the same trim-update-append way as the value flag.
		List<List<Pair<String, ObjectProperty<? extends Paint>>>> hints = this.managerBroker.getHintsForAxis(this.parentStack, cursorModel);
		// Ensure that the number of children matches the number of series to display cursor deltas for
		if (hints.size() < hintsFlag.getChildren().size()) {
			hintsFlag.getChildren().subList(hints.size(), hintsFlag.getChildren().size()).clear();
		}
		
		List<Node> hintsLines = hintsFlag.getChildren();
		for (int index=0; index<hints.size(); index++) {
			List<Pair<String, ObjectProperty<? extends Paint>>> cursorDeltas = hints.get(index);
			
			HBox line = null;
			if (index<hintsLines.size()){
				line = (HBox) hintsLines.get(index);
			} else {
				line = new HBox();
				hintsFlag.getChildren().add(index, line);
			}
			
			// Ensure that each row has the right number of elements
			if (cursorDeltas.size()<line.getChildren().size()) {
				line.getChildren().subList(cursorDeltas.size(), line.getChildren().size()).clear();
			}
			
			Label child = null;
			List<Node> lineLabels = line.getChildren();
			for (int labelIndex=0; labelIndex<cursorDeltas.size(); labelIndex++) {
				Pair<String, ObjectProperty<? extends Paint>> item = cursorDeltas.get(labelIndex);
				child = null;
				if (labelIndex < lineLabels.size()) {
					child = (Label) lineLabels.get(labelIndex);
					child.setText(item.getKey());
					child.textFillProperty().bind(item.getValue());
				} else {
					child = createText(item.getKey(), item.getValue());
					line.getChildren().add(labelIndex, child);
				}
				
				HBox.setMargin(child, new Insets(2.0d));
			}
			
		}
		
		Point2D eventPoint = getEventPosition(event);
		// The hint follows the mouse along the line and flips back by its own size near the clip
		// edge: with clip height 400, mouse y 380 and flag height 60, 440 > 400, so it is placed
		// at 320.
		if (this.cursorModel.isVertical()) {
			double position = eventPoint.getY();
			double flagBound = eventPoint.getY() + hintsFlag.getHeight();
			if (flagBound > this.parentCursorPanel.getClipHeight().get()) {
				position -= hintsFlag.getHeight();
			}
			
			hintsFlag.setLayoutY(position);
		} else {
			double position = eventPoint.getX();
			double flagBound = eventPoint.getX() + hintsFlag.getWidth();
			if (flagBound > this.parentCursorPanel.getClipWidth().get()) {
				position -= hintsFlag.getWidth();
			}
			hintsFlag.setLayoutX(position);
		}
		hintsFlag.setVisible(true);
		hintsFlag.autosize();
	}
	
	private void removeHintsFlag() {
		// Hiding keeps the flag and its labels for reuse on the next hover.
		hintsFlag.setVisible(false);
	}

	/**
	 * Applies the state to both flags rather than to this group.
	 */
	public void pseudoClassStateChanged(PseudoClass pseudoClass, Boolean newValue) {
		cursorFlag.pseudoClassStateChanged(pseudoClass, newValue);
		hintsFlag.pseudoClassStateChanged(pseudoClass, newValue);
	}

	public IEclipseContext getContext() {
		return context;
	}

}
