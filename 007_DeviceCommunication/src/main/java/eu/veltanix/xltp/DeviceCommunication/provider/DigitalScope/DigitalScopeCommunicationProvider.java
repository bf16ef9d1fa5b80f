/*
 * Serves as an OSGi component that turns each digital scope request into a call on one shared
 * ProtocolDigScopeWrapper, created on activation. Most operations take the remote ID and arguments
 * from the request and pass them to the native method. They then store the returned program result
 * on the request, and on a nonzero code also store a readable message from
 * convertDigitalScopeError. Because every wrapper method is synchronized on that single instance,
 * calls from different threads on this provider run one at a time in native code.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicatorRequest;
import eu.veltanix.xltp.DeviceCommunication.IDigScopeCapabilities;

import javax.xml.bind.DatatypeConverter;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class DigitalScopeCommunicationProvider implements IDigitalScopeCommunicationProvider {

	/**
	 * Is null until activate runs, so any request handled before activation fails with a
	 * NullPointerException on this field.
	 */
	private ProtocolDigScopeWrapper digScopeConnector;

	@Activate
	public synchronized void activate() {
		digScopeConnector = new ProtocolDigScopeWrapper();
	}

	/**
	 * Leaves the connector in place; the native library stays loaded and registered remotes are
	 * not unregistered here.
	 */
	@Deactivate
	public synchronized void deactivate() {
	}

	/**
	 * Returns the native boolean directly and, unlike the int-returning operations, sets neither a
	 * program result nor a message on the request.
	 */
	@Override
	public boolean registerDevice(IDigitalScopeCommunicatorRequest request) {

		byte[] remoteID = request.getRemoteID();
		return digScopeConnector.registerRemote(remoteID);

	}

	@Override
	public boolean unregisterDevice(IDigitalScopeCommunicatorRequest request) {
		byte[] remoteID = request.getRemoteID();

		// The native method returns nothing, so failures cannot be seen here and the method
		// reports true in every case.
		digScopeConnector.unregisterRemote(remoteID);
		return true;

	}

	/**
	 * Treats 0 as success and any other code as failure. For example, a code of 0x000D gives false
	 * with the message "No channel(s) defined, cannot capture data". A code missing from the
	 * table, such as 0x0011, gives the generic invalid-error-code text. The same pattern repeats
	 * in each operation below.
	 */
	@Override
	public boolean getRawData(IDigitalScopeCommunicatorRequest request) {
		int progResult = digScopeConnector.getRawData(request.getRemoteID());
		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean getRawConfig(IDigitalScopeCommunicatorRequest request) {
		int progResult = digScopeConnector.getRawConfig(request.getRemoteID());
		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean getRemoteCapabilities(IDigitalScopeCommunicatorRequest request) {
		// A fresh object is made for each call, so a failed query never leaves partly filled
		// capabilities on the request; they are set only when the code is 0.
		IDigScopeCapabilities localCap = new DigScopeCapabilities();
		int progResult = digScopeConnector.getRemoteCapabilities(request.getRemoteID(), localCap);
		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (result) {
			request.setCapabilities(localCap);

		} else {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean addChannel(IDigitalScopeCommunicatorRequest request) {
		// The period from the request is passed as the channel's sampling period. The wrapper's
		// code 0x0007 reports an unsupported sampling time and 0x000F a channel already in the
		// list.
		int progResult = digScopeConnector.addChannel(request.getRemoteID(), request.getChannelIndex(), request.getPeriod());

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean modifyChannel(IDigitalScopeCommunicatorRequest request) {
		int progResult = digScopeConnector.modifyChannel(request.getRemoteID(), request.getChannelIndex(), request.getPeriod());

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean removeChannel(IDigitalScopeCommunicatorRequest request) {
		int progResult = digScopeConnector.removeChannel(request.getRemoteID(), request.getChannelIndex());

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean addTrigger(IDigitalScopeCommunicatorRequest request) {
		byte[] remoteID = request.getRemoteID();
		int channelIndex = request.getChannelIndex();
		int triggerType = request.getTriggerType();
		// The threshold travels as raw bytes; its length must match the parameter's definition, or
		// the wrapper reports code 0x0006.
		byte[] triggerThreshold = request.getTriggerThreshold();
		int progResult = digScopeConnector.addTrigger(remoteID, channelIndex, triggerType, triggerThreshold);

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean modifyTrigger(IDigitalScopeCommunicatorRequest request) {
		int progResult = digScopeConnector.modifyTrigger(request.getRemoteID(), request.getChannelIndex(), request.getTriggerType(), request.getTriggerThreshold());

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean removeTrigger(IDigitalScopeCommunicatorRequest request) {
		int progResult = digScopeConnector.removeTrigger(request.getRemoteID(), request.getChannelIndex());

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean setScopeParameters(IDigitalScopeCommunicatorRequest request) {
		byte[] remoteID = request.getRemoteID();
		// The request's trigger policy filler value is sent as the policy argument. Capture and
		// pre-trigger times follow as floats; a pre-trigger beyond the buffer's capacity gives
		// code 0x0009.
		int policy = request.getTriggerPolicyFiller();
		float captureTime = request.getCaptureTime();
		float preTrigger = request.getPreTriggerTime();
		int progResult = digScopeConnector.setScopeParameters(remoteID, policy, captureTime, preTrigger);

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean armTrigger(IDigitalScopeCommunicatorRequest request) {
		byte[] remoteID = request.getRemoteID();
		int progResult = digScopeConnector.armTrigger(remoteID);

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean cancelConfiguration(IDigitalScopeCommunicatorRequest request) {
		byte[] remoteID = request.getRemoteID();
		int progResult = digScopeConnector.cancel(remoteID);

		request.setProgResult(progResult);
		boolean result = (progResult == 0);
		if (!result) {
			String message = ProtocolDigScopeWrapper.convertDigitalScopeError(progResult);
			request.setMessage(message);
		}
		return result;
	}

	@Override
	public boolean getRemoteSignature(IDigitalScopeCommunicatorRequest request) {
		boolean result = true;
		byte[] remoteID = request.getRemoteID();
		// The caller allocates the 16-byte buffer and the native call writes the signature into
		// it. Its hex form is therefore 32 characters, for example bytes 0x0A 0xFF giving "0AFF".
		byte[] remoteSignature = new byte[16];
		if (digScopeConnector.getRemoteSignature(remoteID, remoteSignature)) {
			String remoteParamTableSignature = DatatypeConverter.printHexBinary(remoteSignature);
			// printHexBinary already emits uppercase digits, so toUpperCase leaves the text as it
			// is.
			request.setRemoteSignature(remoteParamTableSignature.toUpperCase());
		} else {
			// On failure no program result, message or signature is stored on the request.
			result = false;
		}
		return result;
	}

}
