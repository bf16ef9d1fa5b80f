/*
 * Declares the operations a digital scope communication provider offers: registering and
 * unregistering a device, fetching raw data and raw configuration, and adding, modifying, removing
 * and arming channels and triggers, plus signature, capabilities and scope parameters. Each of the
 * fifteen methods takes the same request object and returns a boolean. Inputs such as channel
 * index and trigger settings, and values such as capabilities, signature and message, all live on
 * that one request.
 */
package eu.veltanix.xltp.DeviceCommunication.DigitalScope;

public interface IDigitalScopeCommunicationProvider {

	public boolean 	registerDevice(IDigitalScopeCommunicatorRequest request);
	public boolean 	unregisterDevice(IDigitalScopeCommunicatorRequest request);
	public boolean 	getRawData(IDigitalScopeCommunicatorRequest request);
	public boolean 	getRawConfig(IDigitalScopeCommunicatorRequest request);
	
	/**
	 * The request type has a capabilities setter, the type this call's name refers to.
	 */
	public boolean 	getRemoteCapabilities(IDigitalScopeCommunicatorRequest request);
	public boolean  addChannel(IDigitalScopeCommunicatorRequest request);
	public boolean  modifyChannel(IDigitalScopeCommunicatorRequest request);
	public boolean  removeChannel(IDigitalScopeCommunicatorRequest request);
	public boolean  addTrigger(IDigitalScopeCommunicatorRequest request);
	public boolean  modifyTrigger(IDigitalScopeCommunicatorRequest request);
	public boolean  removeTrigger(IDigitalScopeCommunicatorRequest request);
	public boolean  armTrigger(IDigitalScopeCommunicatorRequest request);
	public boolean  cancelConfiguration(IDigitalScopeCommunicatorRequest request);
	public boolean  getRemoteSignature(IDigitalScopeCommunicatorRequest request);
	public boolean  setScopeParameters(IDigitalScopeCommunicatorRequest request);

}
