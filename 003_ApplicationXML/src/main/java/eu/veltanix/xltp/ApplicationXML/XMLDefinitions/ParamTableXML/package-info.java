/**
 * Places every element of this package in one namespace, qualified and bound to the xltpNs prefix
 * in written XML.
 */
@XmlSchema(namespace = "http://www.veltanix.eu/xltpApplication", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "xltpNs", namespaceURI = "http://www.veltanix.eu/xltpApplication"))
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
