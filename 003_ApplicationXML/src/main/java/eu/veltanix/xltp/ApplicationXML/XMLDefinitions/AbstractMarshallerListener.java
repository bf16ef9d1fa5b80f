/*
 * Base marshaller listener that overrides no callbacks, for subclasses to extend.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions;

import javax.xml.bind.Marshaller;

public abstract class AbstractMarshallerListener extends Marshaller.Listener {
	public AbstractMarshallerListener() {
		
	}
}
