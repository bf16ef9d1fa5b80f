/*
 * Handles a drag leaving a display stack. While no zoom mode is set, it calls setDragTargetExited
 * on the target when the drag came from another stack and carries waveform data.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

public class DisplayStackDragExitedEventHandler implements EventHandler<DragEvent> {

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
			// Feedback is only cleared on stacks other than the source, matching the drop
			// handler's rule.
			FXDisplayStack target = (FXDisplayStack) dragEvent.getTarget();
			if (source != target) {
				if(dragEvent.getDragboard().hasContent(FXDisplayStackClipboardContent.waveformsFormat)) {
					target.setDragTargetExited();
				}
			}
		}
		// Consumed in every case, zoom mode included, so the event does not reach parent nodes.
		dragEvent.consume();
	}
}
