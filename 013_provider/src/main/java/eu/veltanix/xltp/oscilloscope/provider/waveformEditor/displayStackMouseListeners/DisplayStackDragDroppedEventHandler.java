/*
 * Handles a drop of waveform channels onto a display stack, but only while the broker's zoom type
 * is NONE. The drag data is a list of channel full names. Each channel of the source stack that
 * matches a name is removed from its panel and composed into the target through the axis broker.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

public class DisplayStackDragDroppedEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {
		// Assumes every drag started on an FXDisplayStack; the source's broker decides both the
		// zoom check and the move.
		FXDisplayStack source = (FXDisplayStack) dragEvent.getGestureSource();
		FXAxisManagerBroker axisBroker = source.getAxisBroker();
		/*
		 * move channel between display panels is allowed only if no
		 * zoom mode is set (ZoomMode == NONE).
		 */
		if (axisBroker.getZoomType().equals(ZoomType.NONE)) {
			FXDisplayStack target = (FXDisplayStack) dragEvent.getTarget();
			boolean success = false;
			// Dropping onto the stack the drag came from moves nothing and reports failure.
			if (source != target) {
				if (dragEvent.getDragboard().hasContent(FXDisplayStackClipboardContent.waveformsFormat)) {
					FXDisplayStackClipboardContent dragData = (FXDisplayStackClipboardContent)
							dragEvent.getDragboard().getContent(FXDisplayStackClipboardContent.waveformsFormat);
	
					// Names are compared with each full channel name of the source stack, so only
					// channels that stack holds are moved.
					for (IFXSelectableChannelModelWrapper fullChannel : source.getChannelsInStack()) {
						for (String channelName : dragData.getContent()) {
							if (fullChannel.channelFullNameProperty().get().contentEquals(channelName)) {
								axisBroker.removeChannelFromPanel(source, fullChannel);
								axisBroker.composePanelForChannel(target, fullChannel);
							}
						}
					}
					success = true;
				}
			}
			// Tells the drag source whether the drop moved channels: true only for a different
			// stack with waveform data.
			dragEvent.setDropCompleted(success);
	
			dragEvent.consume();
		}
			dragEvent.consume();
	}
}
