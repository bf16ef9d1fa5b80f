package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;

/**
 * During drag operations, signal to the user that the waves can be dropped on the time axis.
 */
public class HorizontalAxisDragEnteredEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {
		if (dragEvent.getGestureSource() instanceof FXDisplayStack) {
			FXDisplayStack source = (FXDisplayStack) dragEvent.getGestureSource();
			FXAxisManagerBroker axisBroker = source.getAxisBroker();
			/*
			 * Selection of waveform is allowed only if no zoom
			 * mode is set (ZoomMode == NONE).
			 */
			if (axisBroker.getZoomType().equals(ZoomType.NONE)) {
				if (dragEvent.getDragboard().hasContent(FXDisplayStackClipboardContent.waveformsFormat)) {
					Node target = (Node) dragEvent.getSource();
					target.pseudoClassStateChanged(PseudoClass.getPseudoClass("drag-hover"), true);
				}
			}
		}
		dragEvent.consume();
	}
}
