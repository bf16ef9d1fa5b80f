/*
 * Describes one variable of a parameter table: a name, a type string, remote and array indices,
 * and an array size. Its current value is kept as raw bytes and its setup value as text. Each
 * entry can hold its own list of child definitions, so variables can nest below the root node.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import java.util.List;

public interface IXmlVariableDefinition extends IXmlCommonInterface {
	
	public void setVarName(String varName);
	
	public void setVarType(String varType);
	
	public void setRemoteIndex(int remoteIndex);
	
	public void setArrayIndex(int arrayIndex);
	
	public void setArraySize(int arraySize);
	
	public void setCurrentValue(byte[] currentValue);
	
	public void setSetupValue(String setupValue);

	public void setDefinedVariables(
			List<IXmlVariableDefinition> definedVariables);
	
	public void setXltpUIDSetup(String xltpUIDSetup);
	
	public void setXltpUIDCurrent(String xltpUIDCurrent);
	
	public String getVarName();
	
	public String getVarType();
	
	public int getRemoteIndex();
	
	public int getArrayIndex();
	
	public int getArraySize();
	
	public byte[] getCurrentValue();
	
	public String getSetupValue();
	
	public List<IXmlVariableDefinition> getDefinedVariables();
	
	public String getNodeNameIdentifier();
	
	
}
