/*
 * Command handler that resolves the resource picked in the current selection or active part and,
 * when one is found, puts it in a local map under the key "fileResource"; execute always returns
 * null.
 */
package eu.veltanix.xltp.ui.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IResource;

public class TestCParserHandler extends XltpAbstractHandler implements IHandler {

	public TestCParserHandler() {
		super();
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		// unused method

	}

	@Override
	public void dispose() {
		// unused method

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Null when neither the selection nor the active part yields a resource, in which case no
		// map is built.
		IResource fileResource = getResourceFromExecutionEvent(event);

		if (fileResource != null) {
			Map<String, Object> eventContent = new HashMap<>();
			eventContent.put("fileResource", fileResource);
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		// by default the handler handles the command
		return true;
	}

	@Override
	public boolean isHandled() {
		// The handler is handling the command
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		// unused method

	}

}
