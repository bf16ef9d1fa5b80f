package eu.veltanix.xltp.ApplicationXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.List;

public interface IXltpXMLValueUpdateService {

	
	/**
	 * Function to compute the value of a variable identified both by Index and by 
	 * Offset inside a Param Table file and to return the result as a string.
	 * The value stored into the array uses a byte array representation (byte, integer...)
	 * 
	 * @param rootNode The XML ParamTable tree.
	 * @param var 
	 * @param currentValue
	 */
	public String computeStringValueForNode(IXmlRootNode rootNode,IXmlVariableDefinition var, byte[] currentValue);

	
	/**
	 * Function to change the internal value of a planned Variable specified by both offset and Index.
	 * 
	 * @param rootNode
	 * @param var
	 * @param actualValue
	 */
	void changeSetupValueInNode(IXmlRootNode rootNode,IXmlVariableDefinition var, byte[] actualValue);

	
	/**
	 * Function to change the value stored in the Current Placement of the variable (within the
	 * param table.)
	 * 
	 * @param rootNode The XML Root Node of the param table.
	 * @param var The Variable which needs value to be updated
	 * @param value The value.
	 */
	void changeCurrentValueInNode(IXmlRootNode rootNode,IXmlVariableDefinition var, byte[] value);
	

	/**
	 * Function to search into the XML Root Node representation of the Param Table file for
	 * a Variable reference.
	 * 
	 * @param rootNode The tree.
	 * @param name The name of the Variable.
	 * @return the Variable reference. 
	 */
	IXmlVariableDefinition findTargetNodeInTree(IXmlRootNode rootNode,String name);

	
	/**
	 * Function to search into the XML Root Node representation of the Param Table file for
	 * a Variable reference.
	 * 
	 * @param rootNode The tree.
	 * @param index The index identifying the Variable.
	 * @return the Variable reference. 
	 */
	IXmlVariableDefinition findTargetNodeInTree(IXmlRootNode rootNode,int index);

	/**
	 * Function to search for all nodes having <i>remoteVar</i> annotation. These nodes
	 * carry the information suitable to update remote nodes with current values embedded
	 * in the paramTable XML structure. 
	 * @param eventList the node to be searched.
	 * @return The list of all variables marked with <i>remoteVar</i> annotations.
	 */
	public List<IXmlCommonInterface> findRemoteVariablesNodes(IXmlCommonInterface eventList);

	/**
	 * Function to compute the value of a variable identified both by Index and by 
	 * Offset inside a Param Table file and to return the result as a byte array
	 * stored into a byte array representation (byte, integer...)
	 * 
	 * @param rootNode The XML ParamTable tree.
	 * @param variable 
	 * @return the byte array to be stored.
	 * @throws NumberFormatException Generated when the value supplied into the variable cannot be
	 * parsed to a int, an iteger decimal or a floating point value (depending on Type).
	 */
	byte[] getSetupValueAsByteArray(IXmlRootNode rootNode,IXmlVariableDefinition variable) throws NumberFormatException, ArithmeticException;

	/**
	 * Function to convert a value given as a string into the byte array representation
	 * that the variable has on the device (byte, integer...).
	 * 
	 * @param rootNode The XML ParamTable tree.
	 * @param variable The variable the value belongs to.
	 * @param newValue The value as a string.
	 * @return the byte array to be stored.
	 */
	byte[] convertStringValueAsByteArray(IXmlRootNode rootNode, IXmlVariableDefinition variable, String newValue) throws NumberFormatException, ArithmeticException;

	/**
	 * Function to change the value stored in the Current Placement of the variable (within the
	 * param table.)
	 * 
	 * @param rootNode The XML Root Node of the param table.
	 * @param index the index
	 * @param currentValue The value to be set.
	 */
	void changeCurrentValueInNode(IXmlRootNode rootNode, int index,	byte[] currentValue);
	
}
