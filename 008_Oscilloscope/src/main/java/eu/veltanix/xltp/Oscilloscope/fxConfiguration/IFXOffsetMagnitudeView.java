/*
 * Declares a view that hands out its JavaFX nodes as an array of columns.
 */
package eu.veltanix.xltp.Oscilloscope.fxConfiguration;

import javafx.scene.Node;

public interface IFXOffsetMagnitudeView {

	public Node[] getColumns();

}
