/*
 * Pairs two IXmlRootNode trees, one for parameter-table data and one for user-saved data. It also
 * holds a raw byte array of default values and a string identifier for those defaults.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlXParRootNode {
	
	public IXmlRootNode getParamTableData();
	
	public IXmlRootNode getUserSavedData();
	
	public void setParamTableData(IXmlRootNode paramTableData);
	
	public void setUserSavedData(IXmlRootNode userSavedData);
	
	public byte[] getDefaultValues();
	
	public void setDefaultValues(byte[] defaultValues);
	
	public String getParamTableDefaultsIdentifier();
	
	public void setParamTableDefaultsIdentifier(String paramTableDefaultsIdentifier);

}
