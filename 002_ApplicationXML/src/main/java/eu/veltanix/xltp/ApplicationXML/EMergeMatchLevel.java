package eu.veltanix.xltp.ApplicationXML;

/**
 * Public enumeration of all possible result outcome for the merge operation.
 * This file can be used to determine possible merge operation failures. 
 */
public enum EMergeMatchLevel {
	PROJECT_FULL_MATCH, 
	PROJECT_UUID_MISMATCH,
	PARAM_TABLE_ID_MISMATCH,
	INVALID_REMOTE_ID,
	INVALID_MERGE_DATA_SOURCE,
	INVALID_PARAM_TABLE_DATA_SOURCE,
	SYSTEM_ERROR,
	DATA_MERGE_ACCEPTED
}
