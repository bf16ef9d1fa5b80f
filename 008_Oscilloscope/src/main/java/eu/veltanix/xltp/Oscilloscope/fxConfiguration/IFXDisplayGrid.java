/*
 * Minimal view of a grid layout: preferred width and height properties plus the live child node
 * list. These match public members of JavaFX Pane, so a Pane subclass can satisfy the interface
 * without extra code.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public interface IFXDisplayGrid {

	public abstract DoubleProperty prefHeightProperty();

	public abstract DoubleProperty prefWidthProperty();

	public abstract ObservableList<Node> getChildren();

}
