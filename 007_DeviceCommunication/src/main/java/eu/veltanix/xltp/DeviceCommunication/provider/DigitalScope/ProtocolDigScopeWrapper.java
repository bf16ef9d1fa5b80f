/*
 * Binds Java to the native digital scope protocol library and translates its numeric result codes
 * into text. Each native method takes the remote's ID bytes first. Most return an int code where 0
 * means success, while registration and signature reads return a boolean. All native methods
 * synchronize on the instance, so one wrapper never has two calls in native code at once. The
 * error table is static and shared by all instances.
 */
package eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope;

import eu.veltanix.xltp.DeviceCommunication.IDigScopeCapabilities;
import eu.veltanix.xltp.DeviceCommunication.provider.AbstractWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolDigScopeWrapper extends AbstractWrapper {

	private final String libName = "ProtocolDigScopeWrapper";
	private final String wrappedLibName = "ProtocolDigScope";
	
	// Initialize the static final map for error conversion.
	private static final Map<Integer, String> errorConversionMap;
	static {
		Map<Integer, String> errorMap = new HashMap<Integer, String>();

		errorMap.put(0x0000, "Successful/No error");
		errorMap.put(0x0001, "Invalid status for command availability");
		errorMap.put(0x0002, "Maximum capturing channels reached");
		errorMap.put(0x0003, "Parameter not found");
		errorMap.put(0x0004, "Parameter data type not supported");
		errorMap.put(0x0005, "Maximum supported triggers reached");
		errorMap.put(0x0006, "Threshold value data size mismatching parameter definition");
		errorMap.put(0x0007, "Sampling time out of range / unsupported");
		errorMap.put(0x0008, "Can't match the required different channels sampling times");
		errorMap.put(0x0009, "Pre-trigger time overflow current buffer capturing time capability");
		errorMap.put(0x000A, "Unsupported filler type");
		errorMap.put(0x000B, "Unsupported trigger type");
		errorMap.put(0x000C, "Invalid channel index");
		errorMap.put(0x000D, "No channel(s) defined, cannot capture data");
		errorMap.put(0x000E, "No trigger(s) defined, cannot capture data");
		errorMap.put(0x000F, "Channel already added on capture channels list");
		errorMap.put(0x0010, "Channel not found on capture channels list");
		errorMap.put(0x0400, "Broken link");
		
		// Wrapping in an unmodifiable view keeps the shared table from being changed through this
		// field after class initialisation.
		errorConversionMap = Collections.unmodifiableMap(errorMap);
	}
	
	/**
	 * Any code not in the table falls back to the default text. For example, 0x0005 gives "Maximum
	 * supported triggers reached", while 0x0401 gives "Invalid error code from Digital Scope
	 * Library".
	 */
	public static String convertDigitalScopeError(int errorCode) {
		String result = "Invalid error code from Digital Scope Library";
		if (errorConversionMap.containsKey(errorCode)) {
			result = errorConversionMap.get(errorCode);
		}
		return result;
	}
	
	@Override
	protected String getLibName() {
		return libName;
	}

	@Override
	protected String getWrappedLibName() {
		return wrappedLibName;
	}
	
	public ProtocolDigScopeWrapper() {
		// Each construction calls loadDll, so every new wrapper instance goes through library
		// loading.
		loadDll();
	}
	
	public synchronized native boolean registerRemote(byte[] remoteId);

	public synchronized native void unregisterRemote(byte[] remoteId);
	
	/**
	 * The caller supplies the output array. DigitalScopeCommunicationProvider allocates 16 bytes
	 * and reads them only when this returns true.
	 */
	public synchronized native boolean getRemoteSignature(byte[] remoteId, byte[] remoteSignature);
		
	/**
	 * Receives a caller-created capabilities object; DigitalScopeCommunicationProvider uses its
	 * values only when the returned code is 0.
	 */
	public synchronized native int getRemoteCapabilities(byte[] remoteId, IDigScopeCapabilities capabilities);
	
	public synchronized native int addChannel(byte[] remoteId, int channelIndex, float period);
	
	public synchronized native int modifyChannel(byte[] remoteId, int channelIndex, float period);
	
	public synchronized native int removeChannel(byte[] remoteId, int channelIndex);
	
	public synchronized native int addTrigger(byte[] remoteId, int channelIndex, int triggerType, byte[] threshold);
	
	public synchronized native int modifyTrigger(byte[] remoteId, int channelIndex, int triggerType, byte[] threshold);
	
	public synchronized native int removeTrigger(byte[] remoteId, int channelIndex);
	
	public synchronized native int setScopeParameters(byte[] remoteId, int policy, float captureTime, float preTrigger);
	
	public synchronized native int armTrigger(byte[] remoteId);
	
	public synchronized native int cancel(byte[] remoteId);
	
	public synchronized native int getRawConfig(byte[] remoteId);
	
	public synchronized native int getRawData(byte[] remoteId);

}
