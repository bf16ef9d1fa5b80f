/*
 * A checked exception that pairs its message with two extras, a byte-array remote id and the name
 * of the library the error came from. Both are set by the constructor, and the setters let code
 * that catches it fill in or replace them later.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

/**
 * Exception carrying the remote id and the name of the library 
 * the error came from.
 *
 */
public class WrapperException extends Exception {
	
	private static final long serialVersionUID = -8774013722662145552L;
	
	/**
	 * The array reference is stored and returned as given, so later changes the caller makes to
	 * the array show through the getter.
	 */
	private byte [] remoteId;
	private String sourceExceptionLibrary;
	
	public WrapperException(String message, String libName,
			byte [] remoteId) {
		super(message);
		sourceExceptionLibrary = libName;
		this.remoteId = remoteId;
	}
	
	public byte [] getRemoteId() {
		return remoteId;
	}
	
	public void setRemoteId(byte [] remoteId) {
		this.remoteId = remoteId;
	}

	public String getSourceExceptionLibrary() {
		return sourceExceptionLibrary;
	}

	public void setSourceExceptionLibrary(String sourceExceptionLibrary) {
		this.sourceExceptionLibrary = sourceExceptionLibrary;
	}

}
