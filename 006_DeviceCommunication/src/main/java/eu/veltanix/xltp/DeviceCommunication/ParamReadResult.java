/*
 * Serializable holder of one parameter read: remote ID bytes, index and result bytes, set once in
 * the constructor and returned by getters.
 */
package eu.veltanix.xltp.DeviceCommunication;

import java.io.Serializable;

public class ParamReadResult implements IParamReadResult, Serializable {
	private static final long serialVersionUID = 7187829103808905218L;
	byte [] remoteId;
	int index;
	byte [] result;
	
	/**
	 * Stores the arrays as given, without copying, so later changes by the caller show through the
	 * getters.
	 */
	public ParamReadResult(final byte [] remoteId, final int index, final byte [] result) {
		 this.remoteId = remoteId;
		 this.index = index;
		 this.result = result;
	}
	
	@Override
	public byte[] getRemoteId() {
		return remoteId;
	}
	@Override
	public int getIndex() {
		return index;
	}
	@Override
	public byte[] getResult() {
		return result;
	}
}
