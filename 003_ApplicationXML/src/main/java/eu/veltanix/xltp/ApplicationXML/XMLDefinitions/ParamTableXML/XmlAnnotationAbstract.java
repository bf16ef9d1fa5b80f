package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Abstract base class for annotations class generated from xml
 */
@XmlType(namespace = "http://www.veltanix.eu/xltpApplication")
public abstract class XmlAnnotationAbstract extends XmlParamTablePropertyChange {
	protected static final List<String> emptyList = Arrays.asList(new String[0]);
}
