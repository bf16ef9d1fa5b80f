/*
 * One display in the stack of signal displays. It holds channel traces, cursors, its vertical axis
 * managers with their toggle group and container, and a hidden X and Y axis pair. A channel is
 * added together with the vertical axis manager that scales it. The grid can be synced to the time
 * axis and to a vertical axis. Cursor positions can be stored against a vertical and a time axis
 * and later restored from the same pair of axes.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import java.util.List;
import java.util.Set;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public interface IFXDisplayStack {

	/**
	 * These members match JavaFX Region and Pane signatures, so a Pane subclass provides most of
	 * them by inheritance.
	 */
	public abstract ReadOnlyDoubleProperty heightProperty();

	public abstract ReadOnlyDoubleProperty widthProperty();

	public abstract DoubleProperty prefHeightProperty();

	public abstract DoubleProperty prefWidthProperty();

	public abstract ObservableList<Node> getChildren();

	/**
	 * Desired cursor that is applied to the display
	 * @return
	 */
	public abstract ObjectProperty<Cursor> cursorProperty();

	public abstract void syncHorizontalGridWithAxis(ValueAxis<Double> timeValueAxis);

	public abstract void requestLayout();

	public abstract void layout();

	/**
	 * layoutChildren is protected in JavaFX Parent, and interface methods are public, so an
	 * implementing node must override it with public access.
	 */
	public abstract void layoutChildren();

	/**
	 * Called as a pair while a drag passes over the display: entered first, then exited.
	 */
	public abstract void setDragTargetEntered();

	public abstract void setDragTargetExited();

	public abstract IntegerProperty displayIndexProperty();

	public abstract void addChannelToStack(IFXSelectableChannelModelWrapper selectedChannel, IFXDisplayAxisManager verticalAxis);

	public abstract boolean removeChannelFromStack(IFXSelectableChannelModelWrapper selectedChannel);

	/**
	 * A Set, so a given channel wrapper appears at most once, according to its equals.
	 */
	public abstract Set<IFXSelectableChannelModelWrapper> getChannelsInStack();

	public abstract double getWidth();

	public abstract double getHeight();

	public abstract Bounds getBoundsInLocal();

	public abstract Bounds localToScene(Bounds bounds);

	public abstract List<IFXDisplayCursor> getCursorsInStack();

	/**
	 * Store and restore take the same vertical and time axis pair, and restore reads the values
	 * that a prior store call recorded.
	 */
	public abstract void storeCursorsPositionOverAxes(Axis<Double> verticalAxis, Axis<Double> timeAxis);

	public abstract void restoreCursorsPositionFromAxesValues(Axis<Double> verticalAxis, Axis<Double> timeAxis);

	public abstract List<IFXDisplayAxisManager> getVerticalManagersForDisplay();

	public abstract ToggleGroup getVerticalToggleGroup();

	public abstract HBox getVerticalAxesContainer();

	/**
	 * The hidden axes are separate from the real per-trace axes returned by IFXStackableDisplay.
	 */
	public abstract ValueAxis<Double> getHiddenXAxis();

	public abstract ValueAxis<Double> getHiddenYAxis();

	public abstract void syncVerticalGridWithAxis(ValueAxis<Double> verticalAxis);

	public abstract void updateDataRange(IFXStackableDisplay data, IFXSelectableChannelModelWrapper signalData);

}
