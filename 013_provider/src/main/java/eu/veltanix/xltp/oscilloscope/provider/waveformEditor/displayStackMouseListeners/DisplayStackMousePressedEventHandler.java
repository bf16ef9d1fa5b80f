/*
 * Starts a mouse gesture on a display stack. Each press first clears the old selection shape and
 * cursor selection. Then, depending on the broker's zoom type, it either stores the press point as
 * the zoom anchor that the drag and release handlers build on, or zooms at once around that point.
 * The cast assumes the handler is registered on an FXDisplayStack.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;

public class DisplayStackMousePressedEventHandler implements EventHandler<MouseEvent> {
    @Override
    public void handle(MouseEvent event) {
        FXDisplayStack paneSource = (FXDisplayStack) event.getSource();
        paneSource.collapseSelectionShape();
        paneSource.clearCursorSelection();
        FXAxisManagerBroker axisBroker = paneSource.getAxisBroker();

        Point2D eventPoint = new Point2D(event.getX(), event.getY());
        // This is false for a right or middle press, which the toggle modes below read as zoom
        // out.
        boolean isZoomIn = event.isPrimaryButtonDown();
        switch (axisBroker.getZoomType()) {
            case RUBBERBAND_ZOOM: {
                paneSource.updateZoomAnchor(new Point2D(event.getX(), event.getY()));
                break;
            }
            case HORIZONTAL_BAND_ZOOM: {
                // Setting y to 0 pins the band's top edge, and the drag and release handlers
                // supply the pane height as the bottom edge.
                paneSource.updateZoomAnchor(new Point2D(event.getX(), 0));
                break;
            }
            case VERTICAL_BAND_ZOOM: {
                // Setting x to 0 pins the band's left edge, and the pane width supplied on drag
                // and release gives the right edge.
                paneSource.updateZoomAnchor(new Point2D(0, event.getY()));
                break;
            }
            case ZOOM_IN:
                axisBroker.zoomIn(paneSource,eventPoint);
                break;
            case ZOOM_OUT:
                axisBroker.zoomOut(paneSource,eventPoint);
                break;
            case ZOOM_HORIZONTALLY:
                if (isZoomIn) {
                    axisBroker.zoomInHorizontally(paneSource,eventPoint);
                } else {
                    axisBroker.zoomOutHorizontally(paneSource,eventPoint);
                }
                break;
            case ZOOM_IN_HORIZONTALLY:
                axisBroker.zoomInHorizontally(paneSource,eventPoint);
                break;
            case ZOOM_OUT_HORIZONTALLY:
                axisBroker.zoomOutHorizontally(paneSource,eventPoint);
                break;
            case ZOOM_VERTICALLY:
                if (isZoomIn) {
                    axisBroker.zoomInVertically(paneSource,eventPoint);
                } else {
                    axisBroker.zoomOutVertically(paneSource,eventPoint);
                }
                break;
            case ZOOM_IN_VERTICALLY:
                axisBroker.zoomInVertically(paneSource,eventPoint);
                break;
            case ZOOM_OUT_VERTICALLY:
                axisBroker.zoomOutVertically(paneSource,eventPoint);
                break;
            case PANNING: {
                // Ctrl turns the press into a horizontal zoom and leaves the anchor unchanged. The
                // drag handler also skips panning while Ctrl is held.
                if (!event.isControlDown()) {
                    paneSource.updateZoomAnchor(eventPoint);
                } else {
                    if (isZoomIn){
                        axisBroker.zoomInHorizontally(paneSource,eventPoint);
                    } else {
                        axisBroker.zoomOutHorizontally(paneSource,eventPoint);
                    }
                }
                break;
            }
            case NONE: {
                // This anchor serves both a Ctrl-drag pan and a Shift-drag rubber band in the drag
                // handler.
                paneSource.updateZoomAnchor(eventPoint);
                break;
            }
        }

    }
}
