/*
 * Holds one request kind and an untyped content object, both stored by the constructor and handed
 * back unchanged by the two interface getters.
 */
package eu.veltanix.xltp.RemoteDevice.provider.InfoStatus;

import eu.veltanix.xltp.RemoteDevice.InfoStatus.ERemoteInfoStatusControllerRequestKind;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteInfoStatusControllerRequest;

public class RemoteInfoStatusControllerRequest implements IRemoteInfoStatusControllerRequest
{

	//request type
	private ERemoteInfoStatusControllerRequestKind requestType;

	//request content
	private Object eventContent;
	
	
	/**
	 * Neither argument is checked, so a null kind or content is stored and later returned as null.
	 */
	public RemoteInfoStatusControllerRequest(ERemoteInfoStatusControllerRequestKind requestType, Object eventContent) 
	{
		this.requestType=requestType;
		this.eventContent=eventContent;
	}

	@Override
	public ERemoteInfoStatusControllerRequestKind getRequestType() 
	{
		return requestType;
	}

	@Override
	public Object getEventContent() 
	{
		// Callers must cast the content themselves, because this class ties no type to the request
		// kind.
		return eventContent;
	}


}
