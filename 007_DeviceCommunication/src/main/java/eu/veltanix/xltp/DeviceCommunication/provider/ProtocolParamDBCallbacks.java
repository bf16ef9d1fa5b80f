/*
 * Turns native parameter-database callbacks into OSGi events. Each callback wraps its data in a
 * ProtocolParamDBAnswer with the matching request kind and posts it on the PARAMDATA topic,
 * together with the remote device id. An index of -1 marks answers that do not concern a single
 * parameter.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.RemoteDevice.ERemoteImageControllerRequestsKind;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class ProtocolParamDBCallbacks extends NativeExceptionsCallbacks {
	
	private volatile EventAdmin broker;
	
	@SuppressWarnings("unchecked")
	public ProtocolParamDBCallbacks() {
		// The EventAdmin service is looked up once, when the object is built, from the bundle
		// context held by Activator.
		ServiceReference<EventAdmin> ref = (ServiceReference<EventAdmin>) Activator.getContext().getServiceReference(EventAdmin.class.getName());
		broker = Activator.getContext().getService(ref);
	}
	
	private void sendData(byte[] remoteId, ProtocolParamDBAnswer answer) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("CONTROLLER_ANSWER", answer);
		// sendEvent delivers synchronously, so each callback returns only after all event handlers
		// have run.
		broker.sendEvent(new Event("REMOTE_DEV_DATA_BROKER_TOPIC" + "/PARAMDATA", eventContent));
	}
	
	public void nativeCallbackSetDeviceStatus(byte[] remoteId, boolean status) {
		ProtocolParamDBAnswer answer = new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.REMOTE_STATUS_CHANGE, -1, null, status);
		sendData(remoteId, answer);
	}

	public void nativeCallbackStoreOperationResult(byte[] remoteId, int result) {
		// The result is packed into Integer.SIZE / 8 = 4 bytes in ByteBuffer's default big-endian
		// order; for example, a result of 1 becomes 00 00 00 01.
		ByteBuffer res = ByteBuffer.allocate(Integer.SIZE / 8);
		res.putInt(result);
		ProtocolParamDBAnswer answer = new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.REMOTE_STORE_RESULT, -1, res.array(), true);
		sendData(remoteId, answer);
	}

	public void nativeCallbackWriteOperationResult(byte[] remoteId, int index, boolean status) {
		ProtocolParamDBAnswer answer = new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.REMOTE_WRITE_RESULT, index, null, status);
		sendData(remoteId, answer);
	}

	public void nativeCallbackReadOperationResult(byte[] remoteId, int index, byte[] result) {
		ProtocolParamDBAnswer answer = new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.REMOTE_READ_RESULT, index, result, true);
		sendData(remoteId, answer);
	}

	public void nativeCallbackParameterSignatureResult(byte[] remoteId, byte[] paramSignature) {
		ProtocolParamDBAnswer answer = new ProtocolParamDBAnswer(ERemoteImageControllerRequestsKind.REMOTE_SIGNATURE, -1, paramSignature, true);
		sendData(remoteId, answer);
	}
}
