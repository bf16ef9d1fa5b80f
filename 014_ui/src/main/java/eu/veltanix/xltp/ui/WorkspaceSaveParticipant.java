package eu.veltanix.xltp.ui;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.runtime.CoreException;

/**
 * Takes part in the workspace saves so that, on the next start, the resource
 * changes made since the last save are replayed to the SystemResourceListener.
 */
public class WorkspaceSaveParticipant implements ISaveParticipant {

	@Override
	public void prepareToSave(ISaveContext context) throws CoreException {
	}

	@Override
	public void saving(ISaveContext context) throws CoreException {
		if (context.getKind() == ISaveContext.FULL_SAVE) {
			context.needDelta();
		}
	}

	@Override
	public void doneSaving(ISaveContext context) {
	}

	@Override
	public void rollback(ISaveContext context) {
	}

}
