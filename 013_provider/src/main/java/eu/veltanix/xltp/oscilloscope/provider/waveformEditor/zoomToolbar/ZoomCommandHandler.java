package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXWaveformEditorPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;

/**
 * Handler of the zoom toolbar command (eu.veltanix.xltp.ui.oscilloscope.zoomCommands.zoomCommand).
 * <p>The command parameter is the name of a {@link ZoomType}:</p>
 * <ul>
 *   <li> {@link ZoomType#FULLSCALE_ZOOM} and {@link ZoomType#STAGGER_TRACES} act at once on the active waveform editor </li>
 *   <li> the other types become the zoom mode of the active waveform editor: its radio state is updated,
 *        and the displays change their mouse cursor and mouse behaviour </li>
 * </ul>
 */
public class ZoomCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (HandlerUtil.matchesRadioState(event)) {
			// the zoom mode is already selected
			return null;
		}

		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (editor instanceof FXWaveformEditorPart) {
			FXWaveformEditorPart part = (FXWaveformEditorPart) editor;
			String value = event.getParameter(RadioState.PARAMETER_ID);
			switch (ZoomType.valueOf(value)) {
			case FULLSCALE_ZOOM:
				part.fullScaleAxes();
				break;
			case STAGGER_TRACES:
				part.staggerTraces();
				break;
			default:
				// the part's radio state is the state of the command while the part is active
				HandlerUtil.updateRadioState(event.getCommand(), value);
				break;
			}
		}
		return null;
	}
}
