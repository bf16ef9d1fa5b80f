package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * Waves dragged from a display over the time axis can be dropped there:
 * they are moved to a new display.
 */
public class HorizontalAxisDragOverEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {
		if (dragEvent.getGestureSource() instanceof FXDisplayStack) {
			FXDisplayStack source = (FXDisplayStack) dragEvent.getGestureSource();
			FXAxisManagerBroker axisBroker = source.getAxisBroker();
			/*
			 * Drag over is allowed only if no zoom
			 * mode is set (ZoomMode == NONE).
			 */
			if (axisBroker.getZoomType().equals(ZoomType.NONE)) {
				if (dragEvent.getDragboard().hasContent(FXDisplayStackClipboardContent.waveformsFormat)) {
					// accept move transfer
					dragEvent.acceptTransferModes(TransferMode.MOVE);
				}
			}
		}
		dragEvent.consume();
	}
}
