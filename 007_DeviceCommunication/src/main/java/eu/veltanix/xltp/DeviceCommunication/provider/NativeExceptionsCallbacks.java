package eu.veltanix.xltp.DeviceCommunication.provider;

import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

/**
 * This class receives exception callbacks from native wrapper libraries.
 */
public class NativeExceptionsCallbacks {

	/**
	 * Default Constructor
	 */
	public NativeExceptionsCallbacks() {
	}

	/**
	 * handleNativeException(String message,String libName,byte[] remoteId): Callbacks from return value from wrapper's
	 * native method
	 * @param message
	 * @param libName
	 * @param remoteId
	 */
	public synchronized void handleNativeException(String message, String libName, byte[] remoteId) {
		String logMessage = "Native exception in module " + libName + " from remote " + DatatypeConverter.printHexBinary(remoteId);
		logMessage+=".\n\tMessage is: " +message;
		Logger.getGlobal().severe(logMessage);
	}

	/**
	 * handleNativeGenericException(Exception expt):
	 * Callbacks from return value from wrapper's native method
	 * @param expt
	 */
	public synchronized void handleNativeGenericException(Exception expt){
		Logger.getGlobal().severe(expt.getMessage());
	}

}
