/*
 * Defines the lifecycle states of a remote device image model and works out each transition from
 * the kind of an incoming controller request. A caller keeps the current state and replaces it
 * with the value that nextState returns. A request kind that the current state does not test
 * leaves the state unchanged, so only recognised kinds ever move the model.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;
import eu.veltanix.xltp.RemoteDevice.IRemoteImageControllerRequest;

/**
 * There are seven states. Every transition in nextState goes to the state whose name matches the
 * request kind, and no transition leads back to STATE_INIT.
 */
public enum ERemoteDeviceImageModelState {
	STATE_INIT,
	STATE_DISCONNECTED,
	STATE_WAIT_USER_SAVE_DATA_REPLY,
	STATE_WAIT_USER_MERGE_REPLY,
	STATE_WAIT_FOR_TERMINATION,
	STATE_ON_LINE,
	STATE_GUI_OUT_OF_SYNC;

	/**
	 * Only the request's kind is read; its index, value, status, byte array and node are ignored.
	 * The request must not be null, because every branch calls getType on it.
	 */
	public ERemoteDeviceImageModelState nextState(IRemoteImageControllerRequest request)   {
		// Starting from this makes "stay in the current state" the default for any kind a case
		// does not test.
		ERemoteDeviceImageModelState result = this;
		switch(this) {
			case STATE_INIT:
				// From STATE_INIT, each of the six listed kinds moves to its matching state; for
				// example, INIT with ON_LINE returns STATE_ON_LINE.
				if(request.getType() == ERemoteImageControllerRequestsKind.ON_LINE) result = ERemoteDeviceImageModelState.STATE_ON_LINE;
				else if(request.getType() == ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC) result = ERemoteDeviceImageModelState.STATE_GUI_OUT_OF_SYNC;
				else if(request.getType() == ERemoteImageControllerRequestsKind.DISCONNECTED) result = ERemoteDeviceImageModelState.STATE_DISCONNECTED;
				else if(request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_MERGE_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_MERGE_REPLY;
				else if(request.getType() == ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION) result = ERemoteDeviceImageModelState.STATE_WAIT_FOR_TERMINATION;
				else if(request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_SAVE_DATA_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_SAVE_DATA_REPLY;
				break ;
			case STATE_DISCONNECTED:
				// DISCONNECTED accepts the same six kinds as INIT. A DISCONNECTED request just
				// keeps the current state.
				if (request.getType() == ERemoteImageControllerRequestsKind.ON_LINE) result = ERemoteDeviceImageModelState.STATE_ON_LINE;
				else if (request.getType() == ERemoteImageControllerRequestsKind.DISCONNECTED) result = ERemoteDeviceImageModelState.STATE_DISCONNECTED;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_MERGE_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_MERGE_REPLY;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION) result = ERemoteDeviceImageModelState.STATE_WAIT_FOR_TERMINATION;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_SAVE_DATA_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_SAVE_DATA_REPLY;
				else if (request.getType() == ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC) result = ERemoteDeviceImageModelState.STATE_GUI_OUT_OF_SYNC;
				break ;

			case STATE_WAIT_USER_SAVE_DATA_REPLY:
				// There is no WAIT_USER_SAVE_DATA_REPLY test here, so a repeated save-data request
				// falls through and the state stays unchanged.
				if (request.getType() == ERemoteImageControllerRequestsKind.ON_LINE) result = ERemoteDeviceImageModelState.STATE_ON_LINE;
				else if (request.getType() == ERemoteImageControllerRequestsKind.DISCONNECTED) result = ERemoteDeviceImageModelState.STATE_DISCONNECTED;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_MERGE_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_MERGE_REPLY;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION) result = ERemoteDeviceImageModelState.STATE_WAIT_FOR_TERMINATION;
				else if (request.getType() == ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC) result = ERemoteDeviceImageModelState.STATE_GUI_OUT_OF_SYNC;
				break ;

			case STATE_WAIT_USER_MERGE_REPLY:
				// While waiting for a merge reply, a WAIT_USER_SAVE_DATA_REPLY request is not
				// handled. The model stays in STATE_WAIT_USER_MERGE_REPLY until an ON_LINE,
				// DISCONNECTED, termination or out-of-sync request arrives.
				if (request.getType() == ERemoteImageControllerRequestsKind.ON_LINE) result = ERemoteDeviceImageModelState.STATE_ON_LINE;
				else if (request.getType() == ERemoteImageControllerRequestsKind.DISCONNECTED) result = ERemoteDeviceImageModelState.STATE_DISCONNECTED;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION) result = ERemoteDeviceImageModelState.STATE_WAIT_FOR_TERMINATION;
				else if (request.getType() == ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC) result = ERemoteDeviceImageModelState.STATE_GUI_OUT_OF_SYNC;
				break ;

			case STATE_WAIT_FOR_TERMINATION:
				// Terminal state: every request is only printed to standard output and the state
				// is kept, so no kind leaves STATE_WAIT_FOR_TERMINATION.
				System.out.println(name() + " received " + request.getType().name());
				break ;
			case STATE_ON_LINE:
				if (request.getType() == ERemoteImageControllerRequestsKind.ON_LINE) result = ERemoteDeviceImageModelState.STATE_ON_LINE;
				else if (request.getType() == ERemoteImageControllerRequestsKind.DISCONNECTED) result = ERemoteDeviceImageModelState.STATE_DISCONNECTED;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_MERGE_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_MERGE_REPLY;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_FOR_TERMINATION) result = ERemoteDeviceImageModelState.STATE_WAIT_FOR_TERMINATION;
				else if (request.getType() == ERemoteImageControllerRequestsKind.WAIT_USER_SAVE_DATA_REPLY) result = ERemoteDeviceImageModelState.STATE_WAIT_USER_SAVE_DATA_REPLY;
				else if (request.getType() == ERemoteImageControllerRequestsKind.GUI_OUT_OF_SYNC) result = ERemoteDeviceImageModelState.STATE_GUI_OUT_OF_SYNC;
				break ;

			case STATE_GUI_OUT_OF_SYNC:
				// Once the GUI is out of sync, only ON_LINE or DISCONNECTED move on; for example,
				// a WAIT_FOR_TERMINATION request here returns STATE_GUI_OUT_OF_SYNC unchanged.
				if (request.getType() == ERemoteImageControllerRequestsKind.ON_LINE) result = ERemoteDeviceImageModelState.STATE_ON_LINE;
				else if (request.getType() == ERemoteImageControllerRequestsKind.DISCONNECTED) result = ERemoteDeviceImageModelState.STATE_DISCONNECTED;
				break ;
		}
		return result;
	}

}
