package eu.veltanix.xltp.RemoteDevice;

public interface IRemoteDeviceStatusBrokerTopics {
	//
	// Remote Device Xltp Manager Status Broker Topics
	//
	public static final String REMOTE_DEV_STATUS_BROKER_MAIN                      = "REMOTE_DEV_STATUS_BROKER_TOPIC";                  // Remote Device Status broker main topic
	public static final String REMOTE_DEV_STATUS_BROKER_ALL                       = REMOTE_DEV_STATUS_BROKER_MAIN + "/*";              // Remote Status broker subscription wildcard
	public static final String REMOTE_DEV_STATUS_BROKER_REGISTER                  = REMOTE_DEV_STATUS_BROKER_MAIN + "/REGISTER";       // Remote Device Status  (over controller) register topic
	public static final String REMOTE_DEV_STATUS_BROKER_UNREGISTER                = REMOTE_DEV_STATUS_BROKER_MAIN + "/UNREGISTER";     // Remote Device Status  (over controller) unregister topic
	public static final String REMOTE_DEV_STATUS_BROKER_CONNECTED                 = REMOTE_DEV_STATUS_BROKER_MAIN + "/CONNECTED";      // Remote Device Status  (over controller) connected topic
	public static final String REMOTE_DEV_STATUS_BROKER_DISCONNECTED              = REMOTE_DEV_STATUS_BROKER_MAIN + "/DISCONNECTED";   // Remote Device Status  (over controller) disconnected topic
	public static final String REMOTE_DEV_STATUS_BROKER_SIGNATURE                 = REMOTE_DEV_STATUS_BROKER_MAIN + "/SIGNATURE";      // Remote Device Status  (over controller) Signature change topic
	public static final String REMOTE_DEV_STATUS_BROKER_EVENTS                    = REMOTE_DEV_STATUS_BROKER_MAIN + "/EVENTS";         // Remote Device Status  (over controller) events topic
	public static final String REMOTE_DEV_STATUS_BROKER_POWERSTATES               = REMOTE_DEV_STATUS_BROKER_MAIN + "/POWERSTATES";    // Remote Device Status  (over controller) power states topic
	public static final String REMOTE_DEV_STATUS_BROKER_CHANGEDPARAMTABLE         = REMOTE_DEV_STATUS_BROKER_MAIN + "/CHANGED_PARAMTABLE";    // Remote Device Status  (over controller) parameter table changed topic
	public static final String REMOTE_DEV_STATUS_BROKER_STOP                      = REMOTE_DEV_STATUS_BROKER_MAIN + "/STOP"; 
	public static final String REMOTE_DEV_STATUS_BROKER_SYSTEM_STATUS_CHANGE      = REMOTE_DEV_STATUS_BROKER_MAIN + "/SYSTEM_STATUS_CHANGE";  // Remote Device Status  system status change ( remote system/system ui messages)
	public static final String REMOTE_DEV_STATUS_INVALID_REMOTE_ID                = REMOTE_DEV_STATUS_BROKER_MAIN + "/INVALID_REMOTE_ID";     //Remote device id handling controller status
	public static final String REMOTE_DEV_STATUS_DEVICE_PROJECT_FULL_MATCH        = REMOTE_DEV_STATUS_BROKER_MAIN + "/PROJECT_FULL_MATCH";    //Remote device id handling controller status
	public static final String REMOTE_DEV_STATUS_DEVICE_PROJECT_UUID_MISMATCH     = REMOTE_DEV_STATUS_BROKER_MAIN + "/PROJECT_UUID_MISMATCH"; //Remote device id handling controller status
	public static final String REMOTE_DEV_STATUS_DEVICE_PARAMTABLE_ID_MISMATCH    = REMOTE_DEV_STATUS_BROKER_MAIN + "/PARAMTABLE_ID_MISMATCH";//Remote device id handling controller status
	public static final String REMOTE_DEV_STATUS_DEVICE_SIGNATURE_REQUEST_FAILED  = REMOTE_DEV_STATUS_BROKER_MAIN + "/SIGNATURE_REQUEST_FAILED"; //Remote device id handling controller status
	public static final String REMOTE_DEV_STATUS_WAITING_NOTIFICATIONS            = REMOTE_DEV_STATUS_BROKER_MAIN + "/WAITING_NOTIFICATIONS";  //Remote device remote state machines status
	public static final String REMOTE_DEV_STATUS_GO_TO_IDLE                       = REMOTE_DEV_STATUS_BROKER_MAIN + "/GO_TO_IDLE";             //Remote device remote state machines status
	public static final String REMOTE_DEV_STATUS_STARTED                          = REMOTE_DEV_STATUS_BROKER_MAIN + "/STARTED";                //Remote device remote state machines status
	public static final String REMOTE_DEV_STATUS_BROKER_SYSTEM_ERROR              = REMOTE_DEV_STATUS_BROKER_MAIN + "/SYSTEM_ERROR"; 
	
	
	

}
