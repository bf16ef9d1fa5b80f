/*
 * Turns a drag over a display stack into a growing selection shape or a pan, chosen by the
 * broker's zoom type and the Ctrl and Shift keys. A pan reads the zoom anchor that the press
 * handler stored on the pane, moves that anchor to the pointer and passes the difference to the
 * broker's moveOffset.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;

public class DisplayStackMouseDraggedEventHandler implements EventHandler<MouseEvent> {

    @Override
    public void handle(MouseEvent event) {
        FXDisplayStack paneSource = (FXDisplayStack) event.getSource();
        FXAxisManagerBroker axisBroker = paneSource.getAxisBroker();

        double x = event.getX();
        double y = event.getY();
        switch (axisBroker.getZoomType()) {
            case RUBBERBAND_ZOOM: {
                paneSource.updateSelectionShape(x, y);
                break;
            }
            case HORIZONTAL_BAND_ZOOM: {
                // Using the full height as y keeps the band spanning the pane from top to bottom,
                // so only its horizontal extent follows the pointer.
                paneSource.updateSelectionShape(x, paneSource.getHeight());
                break;
            }
            case VERTICAL_BAND_ZOOM: {
                paneSource.updateSelectionShape(paneSource.getWidth(), y);
                break;
            }
            case PANNING: {
                if (!event.isControlDown()) {
                    Point2D currentPosition = new Point2D(event.getX(), event.getY());
                    // The result is the anchor minus the pointer: dragging from (100,50) to
                    // (110,50) gives (-10,0). Moving the anchor next makes each step measure only
                    // its own increment.
                    Point2D result = paneSource.getZoomAnchor().subtract(currentPosition);
                    paneSource.updateZoomAnchor(currentPosition);
                    axisBroker.moveOffset(paneSource,result);
                    event.consume();
                }
                break;
            }
            case NONE: {
                // With no zoom mode, a Ctrl-drag pans as in PANNING, a Shift-drag draws a rubber
                // band, and a plain drag does nothing.
                if (event.isControlDown()) {
                    Point2D currentPosition = new Point2D(event.getX(), event.getY());
                    Point2D result = paneSource.getZoomAnchor().subtract(currentPosition);
                    paneSource.updateZoomAnchor(currentPosition);
                    axisBroker.moveOffset(paneSource,result);
                    event.consume();
                } else if (event.isShiftDown()) {
                    paneSource.updateSelectionShape(x, y);
                }
                break;
            }
        }


    }
}
