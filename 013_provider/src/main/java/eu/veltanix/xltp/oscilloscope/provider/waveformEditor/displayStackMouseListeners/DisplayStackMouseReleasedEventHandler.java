/*
 * Ends a mouse gesture on a display stack. In the rubber-band and band modes it extends the
 * selection shape to the release point, asks the pane for the target area and passes that area to
 * the broker's matching zoom. In the default mode, Shift zooms to the rubber band, Ctrl does
 * nothing, and a plain release updates the pane's node selection.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;

public class DisplayStackMouseReleasedEventHandler implements EventHandler<MouseEvent> {

    @Override
    public void handle(MouseEvent event) {
        FXDisplayStack paneSource = (FXDisplayStack) event.getSource();
        FXAxisManagerBroker axisBroker = paneSource.getAxisBroker();
        Rectangle target = null;
        double x = event.getX();
        double y = event.getY();

        switch (axisBroker.getZoomType()) {
            case RUBBERBAND_ZOOM: {
                // Applying the release point first includes the last movement even if no drag
                // event reported it.
                paneSource.updateSelectionShape(x, y);
                target = paneSource.computeZoomTargetArea();
                axisBroker.doZoom(paneSource, target);
                break;
            }
            case HORIZONTAL_BAND_ZOOM: {
                paneSource.updateSelectionShape(x, paneSource.getHeight());
                target = paneSource.computeZoomTargetArea();
                axisBroker.doHorizontalZoom(paneSource, target);
                break;
            }
            case VERTICAL_BAND_ZOOM: {
                paneSource.updateSelectionShape(paneSource.getWidth(), y);
                target = paneSource.computeZoomTargetArea();
                axisBroker.doVerticalZoom(paneSource, target);
                break;
            }
            case NONE: {
                if (event.isControlDown() || event.isShiftDown()) {
                    if (event.isShiftDown()) {
                        paneSource.updateSelectionShape(x, y);
                        target = paneSource.computeZoomTargetArea();
                        axisBroker.doZoom(paneSource, target);
                    }
                } else {
                    paneSource.updateSelectedNodes(event);
                }
                break;
            }
        }
        // This runs for every mode, so no shape lingers into the next press.
        paneSource.collapseSelectionShape();
    }
}
