/*
 * Returns the visibility view's content as an array of JavaFX nodes, one per column.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import javafx.scene.Node;

public interface IFXChannelVisibilityView {

	public Node[] getColumns();
}
