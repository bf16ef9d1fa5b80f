/*
 * Turns device callbacks into OSGi events under the
 * REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/ topic tree. The constructor fetches the
 * EventAdmin service once from the bundle context, and every callback reuses it. Each callback
 * builds a property map with REMOTE_ID plus its own payload and publishes it with sendEvent, which
 * delivers synchronously, so the caller waits for the handlers. All callbacks are synchronized on
 * the instance, so events from concurrent callers go out one at a time.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.provider.Activator;
import eu.veltanix.xltp.DeviceCommunication.provider.NativeExceptionsCallbacks;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class ProtocolDigitalScopeCallbacks extends NativeExceptionsCallbacks {

	private EventAdmin broker;

	public ProtocolDigitalScopeCallbacks() {
		// The broker is resolved only here, so the EventAdmin service must already be registered
		// when this object is created.
		ServiceReference<EventAdmin> ref = Activator.getContext().getServiceReference(EventAdmin.class);
		broker = Activator.getContext().getService(ref);
	}

	public synchronized void setConnectionStatus(byte[] remoteId, boolean status) {
		String topic = null;
		if (status) {
			topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/CONNECTED";
		} else {
			topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/DISCONNECTED";
		}

		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		broker.sendEvent(new Event(topic, eventContent));
	}
	
	public synchronized void statusUpdate(byte[] remoteId, int status, float value) {
		
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		
		String topic = null;
		
		// Only codes 0 to 3 have topics; any other status leaves topic null and no event is sent,
		// so status 4, for example, is dropped silently.
		switch(status) {
		
		case 0:
			topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/READY";
			break;
			
		case 1:
			topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/ARMED";
			break;
			
		case 2:
			topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/RUNNING";
			// Only the RUNNING state carries the float value; the other states ignore it.
			eventContent.put("DATA", value);
			break;
			
		case 3:
			topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/VALID";
			break;			

		}
		
		if (topic != null) {
			broker.sendEvent(new Event(topic, eventContent));
		}
		
	}
	
	public synchronized void progressUpdate(byte[] remoteId, int progress, int total) {
		
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("PROGRESS", progress);
		eventContent.put("TOTAL", total);
		
		String topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/PROGRESS_UPDATE";				
		broker.sendEvent(new Event(topic, eventContent));
	}

	
	public synchronized void setDataStream(byte[] remoteId, int opResult, byte[] data) {
		
		// The payload is copied so later writes by the caller into data do not change the
		// published event; a null data array throws NullPointerException here.
		byte[] localBuffer = new byte[data.length];
		System.arraycopy(data, 0, localBuffer, 0, data.length);

		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		eventContent.put("OPERATION_RESULT", opResult);
		eventContent.put("DATA", localBuffer);
		
		String topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/REMOTE_DATA_STREAM";				
		broker.sendEvent(new Event(topic, eventContent));
		
	}
	
	public synchronized void setTimingEstimation(byte[] remoteId, DigitalScopeTimingEstimation estimation) {
		
		Map<String, Object> eventContent = new HashMap<String, Object>();
		eventContent.put("REMOTE_ID", remoteId);
		// The estimation object is put into the event as is, not copied as the data stream buffer
		// is.
		eventContent.put("DATA", estimation);
		
		String topic = "REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/REMOTE_ANS/TIMING_ESTIMATION";				
		broker.sendEvent(new Event(topic, eventContent));
	}	
	

}
