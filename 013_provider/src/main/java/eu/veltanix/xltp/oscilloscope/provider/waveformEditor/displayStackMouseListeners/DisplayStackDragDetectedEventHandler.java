package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.event.EventHandler;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class DisplayStackDragDetectedEventHandler implements EventHandler<MouseEvent> {

	@Override
	public void handle(MouseEvent mouseEvent) {
		/*
		 * Forbid dragging if the control key or the shift key is
		 * pressed.
		 */
		if (!mouseEvent.isControlDown() && !mouseEvent.isShiftDown()) {
			FXDisplayStack source = (FXDisplayStack)mouseEvent.getSource();
			FXAxisManagerBroker axisBroker = source.getAxisBroker();
			/*
			 * Selection of waveform is allowed only if no zoom
			 * mode is set (ZoomMode == NONE).
			 */
			if (axisBroker.getZoomType().equals(ZoomType.NONE)) {
				// TODO set the drag detection limited to the label
				// area of the display
				
				FXDisplayStackClipboardContent selection = source.getWaveSelection();
				// if the panel has a selection
				if (selection.size() > 0) {
					// Allow move transfer only
					Dragboard dragBoard = source.startDragAndDrop(TransferMode.MOVE);
					ClipboardContent dragContent = new ClipboardContent();
					dragContent.put(FXDisplayStackClipboardContent.waveformsFormat, selection);
					dragBoard.setContent(dragContent);
				}
			}
		}

		mouseEvent.consume();
	}
}
