package eu.veltanix.xltp.ApplicationXML;

/**
 * Enumeration of possible Merge operation failure on different types of
 * variables. This enumeration is intended to provide both automatic
 * classification and textual advertisement of merge failures.
 */
public enum EMergeTargetConsistency {

	FULL_CONSISTENT(""), 
	INCOMPATIBLE_TYPES("Incompatible types for merging variable."),
	MISSING_ENUM_IN_SAVE_DATA("Missing enumeration reference in save data."),
	MISSING_ENUM_IN_PARAM_TABLE("Missing enumeration reference in param table data."),
	NO_ENUM_ENTRY_IN_PARAM_TABLE("No valid candidate enum entry in param table data."),
	INDEX_MISMATCH("Index mismatch between enum entries"),
	GENERIC_ERROR("Unhanled merge error.");

	private String message;

	private EMergeTargetConsistency(String message) {
		this.message = message;
	}

	/**
	 * Method quickly provides a text explanation of possible merge errors.
	 * 
	 * @return the String containing a short message justifying the failure.
	 */
	public String getMessage() {
		return this.message;
	}
}
