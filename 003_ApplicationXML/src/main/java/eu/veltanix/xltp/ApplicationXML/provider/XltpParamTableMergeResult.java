/*
 * Collects the outcome of merging a parameter table with saved data: the resulting XML root node,
 * any initialization exceptions and a match level. Callers set the level through
 * setMergeMatchLevel, after which getMessage, getOptions and isResultValid each derive user-facing
 * text, a numeric severity and an accept/reject decision from that one level.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Abstract : class to store detailed merge data
 * </pre>
 * 
 * 
 */

//========================================

public class XltpParamTableMergeResult implements IXltpMergeResult {

	// Result data members
	private IXmlRootNode rootNode;
	/**
	 * Created up front so addInitException works without setup; entries keep insertion order and
	 * duplicates are kept.
	 */
	private List<XmlInvalidDataException> initializationExceptions = new ArrayList<XmlInvalidDataException>();
	/**
	 * Stays null until setMergeMatchLevel is called, and switching on a null enum throws
	 * NullPointerException, so the level must be set before getMessage, getOptions or
	 * isResultValid.
	 */
	private EMergeMatchLevel matchLevel;

	@Override
	public void setXmlRootNode(IXmlRootNode newRoot) {
		rootNode = newRoot;
	}

	public IXmlRootNode getXmlRootNode() {
		return rootNode;
	}

	
	public void addInitException(XmlInvalidDataException newException) {
		initializationExceptions.add(newException);
	}
	
	
	/**
	 * Returns the stored list itself, so a caller's changes to it alter this result's exceptions.
	 */
	public List<XmlInvalidDataException> getExceptions(){
		return initializationExceptions;
	}
	
	
	
	public EMergeMatchLevel getMatchLevel() {
		return matchLevel;
	}

	@Override
	public void setMergeMatchLevel(EMergeMatchLevel newLevel) {
		matchLevel = newLevel;
	}


	/**
	 * 
	 * Message composition.
	 * 
	 * Depends on match level.
	 */
	public String getMessage() {
		
		String result = null;
		
		// Two levels reuse shared interface constants; any level without its own case falls to the
		// generic invalid-level text.
		switch (matchLevel) {
		case PROJECT_FULL_MATCH:
			result = IXltpMergeResult.PROJECT_FULL_MATCH_RESULT_MESSAGE;
			break;
		
		case PROJECT_UUID_MISMATCH:
			result = "ERROR: Project UUID inconsistency detected between param table and save data.";
			break;

		case PARAM_TABLE_ID_MISMATCH:
			result = "ERROR: Param Table ID inconsistency detected between param table and save data.";
			break;

		case INVALID_REMOTE_ID:
			result = "ERROR: Invalid Remote ID set up";		
			break;

		case INVALID_MERGE_DATA_SOURCE:
			result = "WARNING: missing data save file in project. \nExported table contains just default values.\n\n";
			break;

		case INVALID_PARAM_TABLE_DATA_SOURCE:
			result = "ERROR: missing Param Table file in project.";
			break;

		case SYSTEM_ERROR:
			result = "SYSTEM ERROR: Invalid firmware on remote device.";
			break;
			
		case DATA_MERGE_ACCEPTED:
			result = IXltpMergeResult.DATA_MERGE_ACCEPTED_MESSAGE;
			break;
			
			default:
				result = "ERROR: Invalid merge match level.";
				break;
		}

		return result;
	}

		
	
	public int getOptions() {
		
		int result = 0;
		
		// For example, INVALID_MERGE_DATA_SOURCE gives 8, while DATA_MERGE_ACCEPTED has no case
		// and gives 1.
		switch (matchLevel) {
		case PROJECT_FULL_MATCH:
			result = 2; // information
			break;
		
		case INVALID_MERGE_DATA_SOURCE:
			result = 8; // warning
			break;

		default:
			result = 1; // error
			break;
		}
		
		return result;
	}


	public boolean isResultValid() {
		
		boolean result = false;
		
		// These three levels are the only ones that return true; each other level falls to default
		// and returns false.
		switch (matchLevel) {
		case PROJECT_FULL_MATCH:
		case INVALID_MERGE_DATA_SOURCE:  // in this case, just write the project with default parameters
		case DATA_MERGE_ACCEPTED:
			result = true; 
			break;
		
		default:
			result = false;
			break;
		}
		
		return result;	
	}
	
}
