/*
 * Coordinates axis managers across the signal displays. It holds one time axis manager, horizontal
 * axis managers in an observable map keyed by string, and a list of IFXDisplayStack displays.
 * Callers watch the list and the map through the add/remove listener pairs, and each listener
 * added must be removed through its matching remove method. Readouts come back as pairs of a label
 * and a paint property, so each text can be drawn in its trace's current colour.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.util.Pair;

/**
 * This is the core management class for the axes managers ui (ui component). It handles the axes for each signals display 
 */
public interface IFXAxisManagerBroker {

	/**
	 * Interface constants are implicitly public static final; this one holds U+0394, the Greek
	 * capital delta.
	 */
	public static final String upperCaseDeltaSymbol = "\u0394";

	public abstract void fullScaleAxes();

	public abstract VBox getHorizontalAxisPane();

	public abstract void addDisplayListChangeListener(
			ListChangeListener<IFXDisplayStack> listener);

	public abstract void removeDisplayListChangeListener(
			ListChangeListener<IFXDisplayStack> listener);

	/**
	 * Both readouts take a boxed Double, so a null value can be passed; what happens on null is
	 * left to the implementation.
	 */
	public abstract List<Pair<String, ObjectProperty<? extends Paint>>> getValueOnVerticalAxesForDisplay(IFXDisplayStack selectedDisplay, Double valueOnAxis);

	public abstract List<Pair<String, ObjectProperty<? extends Paint>>> getValueAtThatTimeForDisplay(IFXDisplayStack display, Double time);

	public abstract boolean isZoomActive();

	/**
	 * Nested result: each inner list is a separate group of label/paint pairs, built from the
	 * given display and cursor.
	 */
	public abstract List<List<Pair<String, ObjectProperty<? extends Paint>>>> getHintsForAxis(
			IFXDisplayStack selectedDisplay, IFXDisplayCursor selectedDisplayCursor);

	public abstract void addHorizontalAxesManagersMapChangeListener(
			MapChangeListener<String, ? super IFXDisplayAxisManager> listener);

	public abstract void removeHorizontalAxesManagersMapChangeListener(
			MapChangeListener<String, ? super IFXDisplayAxisManager> listener);

	public abstract IFXDisplayStack[] getAvailableDisplays();

	public abstract void staggerTraces();

	public abstract IFXDisplayAxisManager getTimeAxisManager();
}
