package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.event.EventHandler;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class DisplayStackDragOverEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {



		FXDisplayStack source = (FXDisplayStack)dragEvent.getGestureSource();
		FXAxisManagerBroker axisBroker = source.getAxisBroker();

		/*
		 * Drag over is allowed only if no zoom
		 * mode is set (ZoomMode == NONE).
		 */
		if (axisBroker.getZoomType().equals(ZoomType.NONE)) {
			// get dropTarget
			FXDisplayStack target = (FXDisplayStack) dragEvent.getTarget();
			// if the dragBoard contains the appropriate data
			Dragboard dragboard = dragEvent.getDragboard();
			DataFormat dataFormat = FXDisplayStackClipboardContent.waveformsFormat;
			if (dragboard.hasContent(dataFormat)) {
				// if the drag source differs from the drop target
				if (source != target) {
					// accept move transfer
					dragEvent.acceptTransferModes(TransferMode.MOVE);
				} else {
					dragEvent.acceptTransferModes(TransferMode.NONE);
				}
			}
		}
		dragEvent.consume();
	}
}
