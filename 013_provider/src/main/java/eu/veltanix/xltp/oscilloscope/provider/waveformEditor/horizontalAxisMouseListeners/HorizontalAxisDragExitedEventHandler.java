package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.horizontalAxisMouseListeners;

import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;

/**
 * When the drag leaves the time axis, the drop signal is removed.
 */
public class HorizontalAxisDragExitedEventHandler implements EventHandler<DragEvent> {

	@Override
	public void handle(DragEvent dragEvent) {
		Node target = (Node) dragEvent.getSource();
		target.pseudoClassStateChanged(PseudoClass.getPseudoClass("drag-hover"), false);
		dragEvent.consume();
	}
}
