/*
 * Forwards native status callbacks about remote devices as OSGi events. These cover connection and
 * disconnection, the parameter signature, the event and power-state lists, and system status
 * messages. Each callback builds a property map keyed by REMOTE_ID plus one payload key, except
 * for the connection callbacks, and sends it under a subtopic of REMOTE_DEV_STATUS_BROKER_TOPIC.
 * The methods are synchronized on the instance, so events from one object are sent one at a time.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class ProtocolStatusCallbacks extends NativeExceptionsCallbacks {

	private volatile EventAdmin broker;

	public ProtocolStatusCallbacks()
	{
		// The typed getServiceReference overload needs no cast. The service is fetched once and
		// kept for every callback.
		ServiceReference<EventAdmin> ref = Activator.getContext().getServiceReference(EventAdmin.class);
		broker = Activator.getContext().getService(ref);
	}

	public synchronized void nativeCallbackSetConnected(byte[] remoteId) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		// sendEvent returns only after every handler has processed the event.
		broker.sendEvent(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC" + "/CONNECTED", eventContent));
	}

	public synchronized void nativeCallbackUnSetConnected(byte[] remoteId) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		broker.sendEvent(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC" + "/DISCONNECTED", eventContent));
	}

	public synchronized void nativeCallbackParamSignature(byte[] remoteId, byte[] signature) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("SIGNATURE", signature);
		broker.sendEvent(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC" + "/SIGNATURE", eventContent));
	}

	public synchronized void nativeCallbackEventListChanged(byte[] remoteId, int[] events) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("EVENTS_LIST", events);
		broker.sendEvent(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC" + "/EVENTS", eventContent));
	}

	public synchronized void nativeCallbackPowerStateListChanged(byte[] remoteId, int[] powerStates) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("POWER_STATES", powerStates);
		broker.sendEvent(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC" + "/POWERSTATES", eventContent));
	}

	public synchronized void nativeCallbackSystemStatusChanged(byte[] remoteId, String statusChangeDescription) {
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("SYSTEM_STATE_MESSAGE", statusChangeDescription);
		// The topic is a plain concatenation, for example
		// REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_STATUS_CHANGE.
		broker.sendEvent(new Event("REMOTE_DEV_STATUS_BROKER_TOPIC" + "/SYSTEM_STATUS_CHANGE", eventContent));
	}
	
}
