/*
 * Root element of a saved parameter-table file, bundling the table structure, the user's saved
 * values, a defaults identifier and a block of default values. It holds no logic: plain setters
 * fill the four fields without firing events, and the annotated getters expose them to JAXB. With
 * access type NONE, only these getters are mapped.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlXParRootNode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;

@XmlNamedObjectGraphs({ 
	// Writing with this graph marshals paramTableData through the definition subgraph and
	// userSavedData through the save-to-file subgraph. The same node type thus carries structure
	// in one element and setup values in the other.
	@XmlNamedObjectGraph(name = "ParamTableSaveToXPARFileGraph", 			
			attributeNodes = { 
				@XmlNamedAttributeNode(value = "paramTableData", subgraph = "ParamTableDefinitionGraph"), 
				@XmlNamedAttributeNode(value = "userSavedData", subgraph = "ParamTableSaveToFileGraph"), 
				@XmlNamedAttributeNode("paramTableDefaultsIdentifier"),
				@XmlNamedAttributeNode("defaultValues") 
			}, 
			subclassSubgraphs = { 
				
			}
	)	
})
@XmlType(propOrder = {"paramTableData", "userSavedData", "paramTableDefaultsIdentifier", "defaultValues"}, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlXParRootNode")
@XmlRootElement(name = "xltpXParRoot")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlXParRootNode implements IXmlXParRootNode {
	
	// data fields
	private IXmlRootNode 	paramTableData;
	private IXmlRootNode 	userSavedData;
	private String 			paramTableDefaultsIdentifier;
	// Written as hexadecimal text by HexBinaryAdapter; the setter keeps the array passed in by
	// reference.
	private byte[] 			defaultValues;
	
	// getters
	
	@XmlElement(type=XmlRootNode.class)
	public IXmlRootNode getParamTableData() {
		return this.paramTableData;
	}
	
	@XmlElement(type=XmlRootNode.class)
	public IXmlRootNode getUserSavedData() {
		return this.userSavedData;
	}
	
	@XmlElement
	public String getParamTableDefaultsIdentifier() {
		return this.paramTableDefaultsIdentifier;
	}
	
	@XmlElement
	@XmlJavaTypeAdapter(HexBinaryAdapter.class)
	public byte[] getDefaultValues() {
		return this.defaultValues;
	}

	// setters
	@Override
	public void setParamTableData(IXmlRootNode paramTableData) {
		this.paramTableData = paramTableData;
	}

	@Override
	public void setUserSavedData(IXmlRootNode userSavedData) {
		this.userSavedData = userSavedData;
	}

	@Override
	public void setParamTableDefaultsIdentifier(String paramTableDefaultsIdentifier) {
		this.paramTableDefaultsIdentifier = paramTableDefaultsIdentifier;
	}
	
	@Override
	public void setDefaultValues(byte[] newValue) {
		this.defaultValues = newValue;
	}
}
