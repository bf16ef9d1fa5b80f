package eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig;

import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigRequestsKind;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigRequest;

/**
 * Simple struct to hold the tuple request kind, device index and request data
 */
public class RemoteDeviceOscilloConfigRequest implements IRemoteDeviceOscilloConfigRequest {

	private ERemoteDeviceOscilloConfigRequestsKind requestKind;
	private int remoteIndex;
	private Object requestData;

	public RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind requestKind) {
		this.requestKind = requestKind;
	}

	/**
	 * @param requestKind
	 * @param requestData
	 */
	public RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind requestKind, Object requestData) {
		this(requestKind);
		this.requestData = requestData;
	}

	/**
	 * @param requestKind
	 * @param remoteIndex
	 */
	public RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind requestKind, int remoteIndex) {
		this(requestKind);

		this.remoteIndex = remoteIndex;
	}

	/**
	 * @param requestKind
	 * @param remoteIndex
	 * @param requestData
	 */
	public RemoteDeviceOscilloConfigRequest(ERemoteDeviceOscilloConfigRequestsKind requestKind, int remoteIndex,
			Object requestData) {
		this(requestKind, requestData);

		this.remoteIndex = remoteIndex;
	}

	/**
	 * @return the requestKind
	 */
	@Override
	public ERemoteDeviceOscilloConfigRequestsKind getRequestKind() {
		return requestKind;
	}

	/**
	 * @return the requestData
	 */
	@Override
	public Object getRequestData() {
		return requestData;
	}

	/**
	 * @return the remoteIndex
	 */
	@Override
	public int getRemoteIndex() {
		return remoteIndex;
	}

}
