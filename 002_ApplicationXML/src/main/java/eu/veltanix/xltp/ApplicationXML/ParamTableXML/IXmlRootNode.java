/*
 * Defines the top node of a parameter-table XML tree. It holds a project identifier, device info,
 * an event list, enum and variable definitions, a version string and a device-disconnected flag.
 * Callers can replace a whole list through its setter or add events one at a time.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import java.util.List;

public interface IXmlRootNode extends IXmlCommonInterface {
	
	public IXmlProjectIdentifier getProjectIdentity();
	
	public void setProjectIdentity(IXmlProjectIdentifier projectIdentity);
	
	public IXmlDeviceInfo getDeviceInfo();
	
	public void setDeviceInfo(IXmlDeviceInfo deviceInfo);
	
	public List<IXmlAnnotationsEvent> getXltpEvents();
	
	public void setXltpEvents(List<IXmlAnnotationsEvent> xltpEvents);
	
	public List<IXmlEnumDefinition> getDefinedEnums();
	
	public void setDefinedEnums(List<IXmlEnumDefinition> definedEnums);
	
	public List<IXmlVariableDefinition> getDefinedVariables();
	
	public void setDefinedVariables(List<IXmlVariableDefinition> definedVariables);
	
	public String getNodeNameIdentifier();
	
	public void addNewEvent(IXmlAnnotationsEvent newEvent);
	
	public void addExistingEvent(IXmlAnnotationsEvent newEvent);
	
	/**
	 * Returns a list typed as IXmlCommonInterface, which this root and IXmlVariableDefinition both
	 * extend, so it can hold more than one kind of definition.
	 */
	public List<IXmlCommonInterface> getDefinitions();
	
	public String getXltpXMLVersion();
	
	public String getXmlIdentifier();
	
	public void setXltpXMLVersion(String xltpXMLVersion);
	
	/**
	 * Finds a variable definition by its int remote index; what it returns when nothing matches is
	 * left to the implementation.
	 */
	public IXmlVariableDefinition findCachedNode(int remoteIndex);
	
	public void setDeviceDisconnected(boolean disconnected);
	
	public boolean getDeviceDisconnected();
	
}
