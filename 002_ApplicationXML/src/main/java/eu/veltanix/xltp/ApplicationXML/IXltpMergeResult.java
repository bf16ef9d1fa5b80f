/*
 * Defines the result of merging a param table with save data. It exposes a match level, the
 * resulting XML root node, collected invalid-data exceptions, a message, options and a validity
 * flag. The match level and root node can be replaced after creation through setters. The
 * constants hold the message text for each mismatch or error case.
 */
package eu.veltanix.xltp.ApplicationXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;

import java.util.List;

public interface IXltpMergeResult {

	/**
	 * This is null rather than text, like DATA_MERGE_ACCEPTED_MESSAGE, so code that prints or
	 * compares messages must allow for null.
	 */
	public static final String PROJECT_FULL_MATCH_RESULT_MESSAGE = null;
	
	public static final String PROJECT_UUID_MISMATCH_RESULT_MESSAGE = "ERROR: Project UUID inconsistency detected between param table and save data.";

	public static final String PARAMTABLE_IDMISMATCH_RESULT_MESSAGE = "ERROR: Param Table ID inconsistency detected between param table and save data.";

	public static final String INVALID_REMOTEID_RESULT_MESSAGE = "ERROR: Invalid Remote ID set up";

	/**
	 * Only this text spans lines, and it ends with a blank line before any following text.
	 */
	public static final String INVALID_MERGE_DATASOURCE_RESULT_MESSAGE = "WARNING: missing data save file in project. \n" +
					"Exported table contains just default values.\n\n";

	public static final String INVALID_PARAMTABLE_DATASOURCE_RESULT_MESSAGE = "ERROR: missing Param Table file in project.";

	public static final String SYSTEMERROR_RESULT_MESSAGE = "SYSTEM ERROR: Invalid firmware on remote device.";
	
	public static final String DEFAULT_ERROR_MESSAGE	="ERROR: Invalid merge match level.";
	
	public static final String DATA_MERGE_ACCEPTED_MESSAGE = null;

	public EMergeMatchLevel getMatchLevel();

	public IXmlRootNode getXmlRootNode();
	
	public List<XmlInvalidDataException> getExceptions();
	
	public void setMergeMatchLevel(EMergeMatchLevel matchLevel);

	public String getMessage();

	public void setXmlRootNode(IXmlRootNode rootNode);

	/**
	 * @return the options of this merge result.
	 */
	public int getOptions();

	/**
	 * This inner variable is set to indicate the result of merge operation already performed.
	 * @return true if merge can be accepted, false otherwise.
	 */
	public boolean isResultValid();
}
