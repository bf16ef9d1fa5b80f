package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXWaveformEditorPart;

import java.util.Map;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.IParameterValues;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.RadioState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The zoom toolbar command, as plugin.xml declares it: its radio state is the zoom mode of the active
 * waveform editor; full scale and stagger act on the editor at once.
 */
class ZoomCommandHandlerTest {

	private Command command;
	private RadioState zoomMode;
	private FXWaveformEditorPart part;

	@BeforeEach
	void defineCommand() {
		CommandManager commands = new CommandManager();
		Category category = commands.getCategory("eu.veltanix.xltp.ui.oscilloscope.zoomCommands");
		category.define("Oscilloscope", null);
		command = commands.getCommand("eu.veltanix.xltp.ui.oscilloscope.zoomCommands.zoomCommand");
		// The parameter id is RadioState.PARAMETER_ID, so the handler reads the zoom type from the
		// parameter a radio toolbar item sends.
		command.define("Oscilloscope Zoom", null, category, new IParameter[] { new ZoomTypeParameter() });
		// the editor part installs its own radio state when it is activated
		zoomMode = new RadioState();
		zoomMode.setValue(ZoomType.NONE.name());
		// Registered under RadioState.STATE_ID, so the handler's mode changes land in zoomMode and
		// can be read back.
		command.addState(RadioState.STATE_ID, zoomMode);
		part = mock(FXWaveformEditorPart.class);
	}

	@Test
	void zoomModesBecomeTheStateAndActionsActOnTheEditor() throws Exception {
		ZoomCommandHandler handler = new ZoomCommandHandler();

		handler.execute(event(ZoomType.RUBBERBAND_ZOOM, part));
		assertEquals("RUBBERBAND_ZOOM", zoomMode.getValue());

		handler.execute(event(ZoomType.FULLSCALE_ZOOM, part));
		handler.execute(event(ZoomType.STAGGER_TRACES, part));
		verify(part).fullScaleAxes();
		verify(part).staggerTraces();
		// the actions are no zoom modes
		assertEquals("RUBBERBAND_ZOOM", zoomMode.getValue());

		// another editor is active: nothing to do
		handler.execute(event(ZoomType.PANNING, null));
		// Without an active editor, full scale must not reach the mock: the next verify still
		// expects exactly one call, the one made at the start.
		handler.execute(event(ZoomType.FULLSCALE_ZOOM, null));
		assertEquals("RUBBERBAND_ZOOM", zoomMode.getValue());
		verify(part).fullScaleAxes();
		verify(part, never()).getSelectedZoom();
	}

	private ExecutionEvent event(ZoomType type, FXWaveformEditorPart activeEditor) {
		// No parent and a plain default variable; the active editor variable is left out when
		// null, which is how "no editor" reaches the handler.
		EvaluationContext application = new EvaluationContext(null, new Object());
		if (activeEditor != null) {
			application.addVariable(ISources.ACTIVE_EDITOR_NAME, activeEditor);
		}
		// The trigger is null; only the parameter map and the application context reach the
		// handler.
		return new ExecutionEvent(command, Map.of(RadioState.PARAMETER_ID, type.name()), null, application);
	}

	/** The radio state parameter of the command. */
	private static class ZoomTypeParameter implements IParameter {
		@Override
		public String getId() {
			return RadioState.PARAMETER_ID;
		}

		@Override
		public String getName() {
			return "Zoom type";
		}

		@Override
		public IParameterValues getValues() {
			// No value list: the test puts ZoomType names straight into the parameter map.
			return null;
		}

		@Override
		public boolean isOptional() {
			return false;
		}
	}
}
