package eu.veltanix.xltp.ApplicationXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;

import java.io.InputStream;

public interface IXltpMergeParamTables {

	// ERROR ALERT MESSAGES FOR MERGE CONSISTENCY
	public static final String DOES_NOT_EXIST_IN_TARGET = "does not exist into remote target";
	
	/**
	 * Function to allow merging of XML data extracted directly from two different streams.
	 * @param oldParamTableStream : the Old extracted Param Table used for merging
	 * @param newParamTableSaveData : the New extracted Param Table to be merged
	 * @return a new Merge Result containing required MergeMatchLevel status and 
	 * 			aggregate XML nodes.
	 */
	public IXltpMergeResult mergeParamTables(final InputStream oldParamTableStream, final InputStream newParamTableSaveData);
	
	/**
	 * Function to instance a new default MergeResult.
	 * 
	 * @return The IXltp<i>MergeResult</i> instance.
	 */
	public IXltpMergeResult getNewMergeResult();

	/**
	 * Function to allow merging of XML data extracted directly from two different IXmlRootNodes.
	 * @param oldParamTable : the Old extracted Param Table used for merging
	 * @param newParamTableSaveData : the New extracted Param Table to be merged
	 * @return a new Merge Result containing required MergeMatchLevel status and 
	 * 			aggregate XML nodes.
	 */
	IXltpMergeResult mergeParamTables(IXmlRootNode oldParamTable, IXmlRootNode newParamTableSaveData);
	
	/**
	 * Function to allow merging of XML data from a root node and a stream.
	 * @param oldParamTable	: the Old extracted Param Table used for merging
	 * @param newParamTableSaveData : the New extracted Param Table to be merged
	 * @return a new Merge Result containing required MergeMatchLevel status and 
	 * 			aggregate XML nodes.
	 */
	IXltpMergeResult mergeParamTables(IXmlRootNode oldParamTable, InputStream newParamTableSaveData);
}
