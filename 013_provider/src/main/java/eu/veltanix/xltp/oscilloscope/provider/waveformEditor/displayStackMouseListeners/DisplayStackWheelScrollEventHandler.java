/*
 * Maps wheel scrolling over a display stack to zoom calls on the pane's axis broker, centred on
 * the pointer. The sign of the vertical delta picks in or out, while the zoom type and the Ctrl
 * and Shift keys pick the axis. Three private helpers turn that choice into the matching broker
 * call.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.ScrollEvent;

public class DisplayStackWheelScrollEventHandler implements EventHandler<ScrollEvent> {

    @Override
    public void handle(ScrollEvent event) {
        FXDisplayStack paneSource = (FXDisplayStack) event.getSource();
        FXAxisManagerBroker axisBroker = paneSource.getAxisBroker();

        Point2D eventPoint = new Point2D(event.getX(), event.getY());
        // Only a positive deltaY zooms in, so a zero delta, as from a purely sideways scroll,
        // zooms out.
        boolean isZoomIn = event.getDeltaY() > 0;
        // Zoom types without a case here, such as the band modes, ZOOM_IN and ZOOM_OUT, ignore the
        // wheel.
        switch (axisBroker.getZoomType()) {
            case ZOOM_HORIZONTALLY:
                doHorizontalZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                break;
            case ZOOM_VERTICALLY:
                doVerticalZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                break;
            case PANNING: {
                // A plain scroll zooms both axes, Ctrl zooms vertically and Shift zooms
                // horizontally. Holding both keys matches no branch, so nothing happens.
                if (!event.isControlDown() && !event.isShiftDown()) {
                    doFullZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                } else if (event.isControlDown() && !event.isShiftDown()) {
                    doVerticalZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                } else if (!event.isControlDown() && event.isShiftDown()) {
                    doHorizontalZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                }
                break;
            }
            case NONE: {
                // This uses the same key mapping as PANNING, tested in a different order.
                if (event.isControlDown() && !event.isShiftDown()) {
                    doVerticalZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                } else if (!event.isControlDown() && !event.isShiftDown()) {
                    doFullZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                } else if (!event.isControlDown() && event.isShiftDown()) {
                    doHorizontalZoom(isZoomIn, axisBroker, eventPoint, paneSource);
                }
                break;
            }
        }
    }

    /**
     * Each helper calls the in variant when isZoomIn is true and the out variant otherwise. The
     * helpers differ only in which broker methods they call: both axes here, then horizontal, then
     * vertical.
     */
    private void doFullZoom(boolean isZoomIn, FXAxisManagerBroker axisBroker, Point2D eventPoint, FXDisplayStack paneSource) {
        if (isZoomIn) {
            axisBroker.zoomIn(paneSource, eventPoint);
        } else {
            axisBroker.zoomOut(paneSource, eventPoint);
        }
    }

    private void doHorizontalZoom(boolean isZoomIn, FXAxisManagerBroker axisBroker, Point2D eventPoint, FXDisplayStack paneSource) {
        if (isZoomIn) {
            axisBroker.zoomInHorizontally(paneSource, eventPoint);
        } else {
            axisBroker.zoomOutHorizontally(paneSource, eventPoint);
        }
    }

    private void doVerticalZoom(boolean isZoomIn, FXAxisManagerBroker axisBroker, Point2D eventPoint, FXDisplayStack paneSource) {
        if (isZoomIn) {
            axisBroker.zoomInVertically(paneSource, eventPoint);
        } else {
            axisBroker.zoomOutVertically(paneSource, eventPoint);
        }
    }

}
