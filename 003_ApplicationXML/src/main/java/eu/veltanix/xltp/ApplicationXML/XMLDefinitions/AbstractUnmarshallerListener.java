/*
 * Unmarshaller listener that overrides no callbacks, usable directly or as a base.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions;

import javax.xml.bind.Unmarshaller;

public class AbstractUnmarshallerListener extends Unmarshaller.Listener {

	public AbstractUnmarshallerListener() {
	}
	
}
