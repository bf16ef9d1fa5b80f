/*
 * Returns the title view's content as an array of JavaFX nodes, one per column.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import javafx.scene.Node;

public interface IFXChannelTitleView {

	public Node[] getColumns();
}
