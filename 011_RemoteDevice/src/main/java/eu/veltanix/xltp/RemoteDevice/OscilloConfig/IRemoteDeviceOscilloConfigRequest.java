package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

/**
 * This represents a request that an oscilloscope configurator controller can receive 
 * or generate. These can include general type request like INIT or some that are received
 * from the edition of parts of the XML model of the remote device (like adding a channel
 * for DAQ).
 *
 */
public interface IRemoteDeviceOscilloConfigRequest {
	
	/**
	 * The kind of request to identify the purpose of the request (i.e. INIT, INPUT_FILE, ARM_TRIGGER).
	 * @return The type of operation requested.
	 */
	ERemoteDeviceOscilloConfigRequestsKind getRequestKind();
	
	/**
	 * The data related to the operation. Each kind of operation may have or not associated data.
	 * <p>For instance INPUT_FILE should have as data the input file to be used in the remote controller.</p>
	 * @return The data objects, if any.
	 */
	Object getRequestData();
	
	/**
	 * The data identifying the remote device oscilloscope for the request.
	 * @return The index of the remote device.
	 */
	int getRemoteIndex();

}
