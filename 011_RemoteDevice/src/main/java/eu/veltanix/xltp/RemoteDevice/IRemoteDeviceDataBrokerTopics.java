package eu.veltanix.xltp.RemoteDevice;

public interface IRemoteDeviceDataBrokerTopics {

	//
	// Remote Device Xltp Manager Data Broker Topics
	//
	public static final String REMOTE_DEV_DATA_BROKER_MAIN            =  "REMOTE_DEV_DATA_BROKER_TOPIC";      // Remote Device Data broker main topic
	public static final String REMOTE_DEV_DATA_BROKER_ALL             =  REMOTE_DEV_DATA_BROKER_MAIN + "/*";  // WildCard to get registered to both all sub-topics
	public static final String REMOTE_DEV_DATA_BROKER_REQ             =  REMOTE_DEV_DATA_BROKER_MAIN + "/REQ";  // Remote Device Request messages topic
	public static final String REMOTE_DEV_DATA_BROKER_ALL_REQ         =  REMOTE_DEV_DATA_BROKER_REQ  + "/*";  // All Remote Device Request messages topics
	public static final String REMOTE_DEV_DATA_BROKER_REQ_CLOSEGUI    =  REMOTE_DEV_DATA_BROKER_REQ  + "/CLOSEGUI";  // Parameter table closing request
	public static final String REMOTE_DEV_DATA_BROKER_REQ_MERGERESULT =  REMOTE_DEV_DATA_BROKER_REQ  + "/MERGERESULT";  // User request to manage importing result warnings
	public static final String REMOTE_DEV_DATA_BROKER_ANS             =  REMOTE_DEV_DATA_BROKER_MAIN + "/ANS";  // Remote Device Answer messages topic
	public static final String REMOTE_DEV_DATA_BROKER_ALL_ANS         =  REMOTE_DEV_DATA_BROKER_ANS  + "/*";  // All Remote Device Answer messages topics
	public static final String REMOTE_DEV_DATA_BROKER_ERROR_MESSAGE   =  REMOTE_DEV_DATA_BROKER_ANS  + "/ERROR_MESSAGE"; // Topic to post error messages
	public static final String REMOTE_DEV_DATA_BROKER_PARAMDATA       =  REMOTE_DEV_DATA_BROKER_MAIN + "/PARAMDATA";  // Topic for param data info
	public static final String REMOTE_DEV_DATA_BROKER_FAILED_REMOTE_REQUEST    =  REMOTE_DEV_DATA_BROKER_MAIN + "/FAILED_REMOTE_REQUEST"; // Topic for failed remote device requests
	public static final String REMOTE_DEV_DATA_BROKER_SAVE_PENDING             =  REMOTE_DEV_DATA_BROKER_MAIN + "/SAVE_PENDING";         // Topic for pending changes save request
	public static final String REMOTE_DEV_DATA_BROKER_CHANGE_DIRTY    =  REMOTE_DEV_DATA_BROKER_ANS  + "/CHANGE_DIRTY";  // Topic for setting parameter table dirty status
	public static final String REMOTE_DEV_DATA_BROKER_STORE_RESULT    =  REMOTE_DEV_DATA_BROKER_ANS  + "/STORE_RESULT";  // Topic for storing result messages
	public static final String REMOTE_DEV_DATA_BROKER_PARAM_TABLE_GUI_UPDATE =  REMOTE_DEV_DATA_BROKER_ANS  + "/PARAM_TABLE_GUI_UPDATE";  // Topic for gui update requests
	public static final String REMOTE_DEV_DATA_BROKER_SAVE_PENDING_USER_REPLY  =  REMOTE_DEV_DATA_BROKER_ANS  + "/SAVE_PENDING_USER_REPLY"; // Topic for pending changes save request return from user
	public static final String REMOTE_DEV_DATA_BROKER_MERGE_RESULT_INFO_MESSAGE  =  REMOTE_DEV_DATA_BROKER_ANS  + "/MERGE_RESULT_INFO_MESSAGE"; // Info message from merge result
	public static final String REMOTE_DEV_DATA_BROKER_USER_MANAGE_MERGE_RESULT  =  REMOTE_DEV_DATA_BROKER_ANS  + "/USER_MANAGE_MERGE_RESULT"; // User request to manage warning/error trace from imported phxl file
	public static final String REMOTE_DEV_DATA_BROKER_USER_ANSWER_MERGE_RESULT  =  REMOTE_DEV_DATA_BROKER_ANS  + "/USER_ANSWER_MERGE_RESULT"; // User answer to manage warning/error trace from imported phxl file
	
	
}
