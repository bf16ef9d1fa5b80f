/*
 * Enumerates the 34 kinds that IRemoteImageControllerRequest.getType returns; each trailing number
 * equals the constant's ordinal(), so new constants belong at the end, since inserting one earlier
 * shifts every later ordinal and makes those numbers stale.
 */
package eu.veltanix.xltp.RemoteDevice;

public enum ERemoteImageControllerRequestsKind {
	
	INIT,                           // 0
	REMOTE_STATUS_CHANGE,           // 1
	REMOTE_STORE_RESULT,            // 2
	REMOTE_WRITE_RESULT,            // 3
	REMOTE_SIGNATURE,               // 4
	CHANGE_SETUP_VALUE,             // 5
	COPY_VALUE_TO_REMOTE,           // 6
	COPY_VALUE_TO_SETUP,            // 7
	CHANGE_AUTO_REFRESH, 			// 8
	SESSION_ENDED,                  // 9
	STORE_ON_REMOTE,                // 10
	PARAM_TABLE_EDITOR_VISIBILITY,  // 11
	/**
	 * FAILED_CONNECT through FAILED_READ form one contiguous block at ordinals 12 to 17.
	 */
	FAILED_CONNECT,                 // 12
	FAILED_DISCONNECT,              // 13
	FAILED_GETSIGNATURE,            // 14
	FAILED_STORE,                   // 15
	FAILED_WRITE,                   // 16
	FAILED_READ, 					// 17 
	COPY_ALL_NODES_TO_SETUP,        // 18
	COPY_ALL_NODES_TO_REMOTE,       // 19
	VISIBILITY_LIST_CHANGE,         // 20
	REMOTE_READ_RESULT,             // 21
	SAVE_TO_FILE,                   // 22
	RESTORE_DEFAULT_TO_SETUP,       // 23
	CHANGED_REMOTE_ID,              // 24
	SAVE_DATA_USER_REPLY, 			// 25
	MERGE_RESULT_USER_REPLY,        // 26
	ON_LINE,                        // 27
	DISCONNECTED,                   // 28
	/**
	 * The three WAIT_ kinds occupy ordinals 29 to 31, just before the two GUI sync kinds that
	 * close the list.
	 */
	WAIT_USER_MERGE_REPLY,          // 29
	WAIT_FOR_TERMINATION,           // 30
	WAIT_USER_SAVE_DATA_REPLY,      // 31
	GUI_OUT_OF_SYNC,                // 32
	GUI_IN_SYNC                     // 33

}
