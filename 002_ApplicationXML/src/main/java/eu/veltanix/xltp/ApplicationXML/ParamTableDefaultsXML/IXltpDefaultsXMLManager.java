/*
 * Reads a defaults root node from an input stream.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML;

import java.io.InputStream;

public interface IXltpDefaultsXMLManager {
	public IXmlDefaultsRootNode unmarshallDefaultsFromFile(InputStream input);
}
