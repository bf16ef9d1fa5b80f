/*
 * JAXB root for the defaults document: a UUID element, then a Parameters wrapper holding one
 * Parameter element per default. Besides the list that JAXB uses, it offers a map view.
 * getParameters builds a name-to-value map from parameterList, and setParameters rebuilds
 * parameterList from a map, so both views rest on the same list.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableDefaultsXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsParameter;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root node of the param table defaults decoded from the device: the UUID and the
 * default value of each parameter, by fully qualified name
 */
@XmlType(name = "ParamTableDefaults", propOrder = { "UUID", "parameterList" }, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlDefaultsRootNode")
@XmlRootElement(name = "ParamTableDefaults")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlDefaultsRootNode implements IXmlDefaultsRootNode {

	private String uuid;
	// Starts empty, so getParameters works on a node that was never filled.
	private List<IXmlDefaultsParameter> parameterList = new ArrayList<>();

	@Override
	@XmlElement(name = "UUID")
	public String getUUID() {
		return uuid;
	}

	@Override
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	@XmlElementWrapper(name = "Parameters")
	@XmlElement(name = "Parameter", type = XmlDefaultsParameter.class)
	public List<IXmlDefaultsParameter> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<IXmlDefaultsParameter> parameterList) {
		this.parameterList = parameterList;
	}

	/**
	 * @return the default values, fully qualified name to value
	 */
	@Override
	public Map<String, String> getParameters() {
		// LinkedHashMap keeps the list order; when two entries share a name the later value wins,
		// so [a=1, a=2] gives {a=2} with a in its first position.
		Map<String, String> result = new LinkedHashMap<>();
		for (IXmlDefaultsParameter item : parameterList) {
			result.put(item.getName(), item.getValue());
		}
		return result;
	}

	@Override
	public void setParameters(Map<String, String> parameters) {
		// Builds a new list and swaps it in at the end, so the previous list object is left
		// unchanged for anyone still holding it; the order follows the map's iteration order.
		List<IXmlDefaultsParameter> result = new ArrayList<>();
		// A null map throws NullPointerException here, before the old list is replaced.
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			XmlDefaultsParameter item = new XmlDefaultsParameter();
			item.setName(entry.getKey());
			item.setValue(entry.getValue());
			result.add(item);
		}
		this.parameterList = result;
	}
}
