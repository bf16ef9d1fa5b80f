/*
 * Object dictionary controller request: one request kind plus source and target strings, each with
 * its own setter and getter, so both can be changed after creation.
 */
package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

public interface IRemoteObjectDictionaryControllerRequest {
	public ERemoteObjectDictionaryControllerRequestKind getRequestType();

	public void setSource(String sourceUrl);

	public void setTarget(String target);
	
	public String getSource();

	public String getTarget();
}
