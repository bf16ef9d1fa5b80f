package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXAxisManagerBroker;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXDisplayStackClipboardContent;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

/**
 * Waves dropped on the time axis are moved from their display to a new display
 * added at the bottom of the stack of displays.
 */
public class HorizontalAxisDragDroppedEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {
		boolean success = false;
		if (dragEvent.getGestureSource() instanceof FXDisplayStack) {
			FXDisplayStack source = (FXDisplayStack) dragEvent.getGestureSource();
			FXAxisManagerBroker axisBroker = source.getAxisBroker();
			/*
			 * move channel to a new display is allowed only if no
			 * zoom mode is set (ZoomMode == NONE).
			 */
			if (axisBroker.getZoomType().equals(ZoomType.NONE)
					&& dragEvent.getDragboard().hasContent(FXDisplayStackClipboardContent.waveformsFormat)) {
				FXDisplayStackClipboardContent dragData = (FXDisplayStackClipboardContent)
						dragEvent.getDragboard().getContent(FXDisplayStackClipboardContent.waveformsFormat);

				// collect first: moving a channel removes it from the source stack
				List<IFXSelectableChannelModelWrapper> channelsToMove = new ArrayList<>();
				for (IFXSelectableChannelModelWrapper fullChannel : source.getChannelsInStack()) {
					if (dragData.getContent().contains(fullChannel.channelFullNameProperty().get())) {
						channelsToMove.add(fullChannel);
					}
				}

				if (!channelsToMove.isEmpty()) {
					IFXDisplayStack target = axisBroker.addNewDisplayStack();
					for (IFXSelectableChannelModelWrapper fullChannel : channelsToMove) {
						axisBroker.removeChannelFromPanel(source, fullChannel);
						axisBroker.composePanelForChannel(target, fullChannel);
					}
					success = true;
				}
			}
		}
		dragEvent.setDropCompleted(success);
		dragEvent.consume();
	}
}
