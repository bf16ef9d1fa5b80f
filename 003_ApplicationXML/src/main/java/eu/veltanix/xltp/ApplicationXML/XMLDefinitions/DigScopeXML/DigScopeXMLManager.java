/*
 * Reads a digital scope model back into an IDigitalScopeRoot from one of two stream formats. The
 * first is XML, bound through the inherited JAXB helper with DigitalScopeRoot as the root class.
 * The second is Java object serialization, where every class in the stream is checked against a
 * fixed filter. Both readers return null rather than throwing when nothing usable comes back, and
 * the lifecycle methods hold no state.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component 
public class DigScopeXMLManager extends AbstractXMLManager implements IDigScopeXMLManager {

	/**
	 * Accepts classes in the ApplicationXML package and all its subpackages, plus classes directly
	 * in java.lang, java.util and java.math; the trailing !* rejects any other class.
	 */
	private static final ObjectInputFilter DIG_SCOPE_SERIAL_FILTER = ObjectInputFilter.Config.createFilter(
			"eu.veltanix.xltp.ApplicationXML.**;java.lang.*;java.util.*;java.math.*;!*");

	public synchronized @Activate void activate() {
		
	}
	
	public synchronized @Deactivate void deactivate() {
		
	}

	@Override
	public IDigitalScopeRoot unmarshallRootFromStream(InputStream xmlDataStream) {
		IDigitalScopeRoot result = null;
		// A null JAXBElement from the helper leaves result null instead of being dereferenced.
		JAXBElement<DigitalScopeRoot> rootNode = unmarshallJAXBFromFile(xmlDataStream, DigitalScopeRoot.class, null, null);
		if(rootNode != null) {
			result = rootNode.getValue();
		}
		return result;
	}

	@Override
	public IDigitalScopeRoot deserializeStream(InputStream dataStream) {
		IDigitalScopeRoot result = null;
		try {
			ObjectInputStream in = new ObjectInputStream(dataStream);
			// The filter has to be installed before readObject, because ObjectInputStream refuses
			// a new filter once reading has started.
			in.setObjectInputFilter(DIG_SCOPE_SERIAL_FILTER);
			Object data = in.readObject();
			// A top object that passes the filter but is some other type gives null without any
			// log entry.
			if(data instanceof IDigitalScopeRoot) {
				result = (IDigitalScopeRoot) data;
			}
		} catch (ClassNotFoundException | IOException e) {
        	// A class rejected by the filter surfaces as InvalidClassException, which is an
        	// IOException, so it is logged here to both the workspace log and the global logger,
        	// and null is returned.
        	IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}
		
}
