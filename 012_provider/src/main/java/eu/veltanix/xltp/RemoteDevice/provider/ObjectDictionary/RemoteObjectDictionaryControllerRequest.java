package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.ERemoteObjectDictionaryControllerRequestKind;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteObjectDictionaryControllerRequest;

/**
 * The Class RemoteObjectDictionaryControllerRequest.
 * This class models a request for remote object dictionary controller, containing the request
 * type and, for the requests that need them, the source and the target of the operation.
 */
public class RemoteObjectDictionaryControllerRequest implements IRemoteObjectDictionaryControllerRequest {

	private ERemoteObjectDictionaryControllerRequestKind requestType;
	private String source;
	private String target;

	/**
	 * Instantiates a new remote object dictionary controller request.
	 *
	 * @param requestType the request type
	 */
	public RemoteObjectDictionaryControllerRequest(ERemoteObjectDictionaryControllerRequestKind requestType) {
		this.requestType = requestType;
	}

	@Override
	public ERemoteObjectDictionaryControllerRequestKind getRequestType() {
		return requestType;
	}

	@Override
	public void setSource(String sourceUrl) {
		this.source = sourceUrl;
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getTarget() {
		return target;
	}

}
