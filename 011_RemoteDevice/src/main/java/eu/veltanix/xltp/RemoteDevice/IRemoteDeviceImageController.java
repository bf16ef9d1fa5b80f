package eu.veltanix.xltp.RemoteDevice;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

public interface IRemoteDeviceImageController extends Runnable {

	
	String REMOTE_CONTROLLER_THREAD_NAME = "RemoteDeviceImageController";
	String REMOTE_CONTROLLER_CLOSING = "Closing remote device image controller for project ";
	String REMOTE_CONTROLLER_DISPOSING = "Disposing controller";
	String REMOTE_CONTROLLER_NO_HANDLING  = "Remote device image controller no more handling requests ";
	String REMOTE_CONTROLLER_CONNECT_FAILURE              = "Failed connect";
	String REMOTE_CONTROLLER_DISCONNECT_FAILURE           = "Failed disconnect";
	String REMOTE_CONTROLLER_GET_SIGNATURE_FAILURE        = "Failed get signature";
	String REMOTE_CONTROLLER_READ_FAILURE                 = "Failed read";
	String REMOTE_CONTROLLER_STORE_REQUEST_FAILURE        = "Failure submitting store request to remote device";
	String REMOTE_CONTROLLER_WRITE_FAILURE                = "Failed write";
	String REMOTE_CONTROLLER_THREAD_JOINED                = "Remote device image controller thread joined.";
	String CONNECTING_REMOTE                              = "Connecting remote device";
	String DISCONNECTING_REMOTE                           = "Disconnecting remote device.";
	String DISPOSING_MODEL                                = "Disposing remote device model.";
	String SAVE_FAILED_MESSAGE                            = "Param Table save operation to file failed";
	String DISCONNECTED_ON_STORE                          = "The remote device has disconnected while storing parameters. Submit store command again after remote device re-connection.";
	
	//Remote parameter table change with local pending changes
	String PARAM_TABLE_CHANGED_WITH_LOCAL_PENDING_CHANGES = "Remote device parameter table has changed but pending changes are present in local parameter table setup.\nPress Yes to save local changes or No to discard.";
	
	//Setuo value check 
	String INVALID_SETUP_VALUE_TO_VARIABLE = "Invalid setup value set to variable ";
	
	//Store message
	String STORE_REQUESTED           = "Store data requested.";
	String STORE_SUCCESSFULL         = "Store data successfully completed";
	String STORE_FAILURE_WITH_CODE   = "Store data failed with error code 0x";
	String STORE_ERROR               = "An error occured while storing parameters. Storing operation returned error code 0x";
	
	
	
	
	/**
	 * Returns the hosted application's root node
	 * @return The hosted application's root node
	 */
	public abstract IXmlRootNode  getXmlRootNode();
	
	/**
	 * Checks validity of a setup value to the variable definition attached
	 */
	public abstract String validateInsertedValue(IXmlVariableDefinition variable, String stringSetupValue);
	
	/**
	 * Returns all possible values (as strings) to the variable definition attached. It checks the definition node type and returns
	 * a list of possible values or null if no possible value exists
	 * @param model
	 * @return Returns all possible values to the variable definition attached. 
	 */
	public abstract String[] getEnumBasedValues(IXmlVariableDefinition model);
	
	/**
	 * Adds a new request to controller requests queue
	 * @param type The type of request
	 * @param remoteIndex The remote index data list interested from the request
	 * @param value The value to associate to the request
	 * @param status The status associated to the request
	 * @param byteArrayValue The byte value associated to the request
	 * @param node The node interested from the request
	 */
	public abstract void addNewRequest(ERemoteImageControllerRequestsKind type, int remoteIndex, 
			  Object value, boolean status, byte[] byteArrayValue, Object node);
	
	/**
	 * Notifies the controller that the GUI is in sync
	 */
	public abstract void notifyGUIInSync();
	
	/**
	 * Returns controller's data refresh period. The period is the sleep system call period
	 * @return Controller's data refresh period
	 */
	public abstract long getUpdatePeriod();
	
}
