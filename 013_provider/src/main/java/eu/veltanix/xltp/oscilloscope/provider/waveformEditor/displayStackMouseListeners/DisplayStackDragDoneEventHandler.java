package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

/**
 * When a drag is complete, we need to "clean up" by clearing the
 * clipboard content from the drag source.
 */
public class DisplayStackDragDoneEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {

		// get source from gesture source
		FXDisplayStack source = (FXDisplayStack)dragEvent.getGestureSource();
		FXAxisManagerBroker axisBroker = source.getAxisBroker();
		/*
		 * Selection of waveform is allowed only if no zoom
		 * mode is set ( ZoomMode == NONE).
		 */
		if (axisBroker.getZoomType().equals(ZoomType.NONE)) {
			source.clearClipboardContent();
		}

		dragEvent.consume();
	}
}
