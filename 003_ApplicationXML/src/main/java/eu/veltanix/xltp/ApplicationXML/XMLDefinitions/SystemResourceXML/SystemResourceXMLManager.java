package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.InputStream;

import javax.xml.bind.JAXBElement;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Implements methods that can be used by different parts of the application to
 * perform operations with system resource XML files, such as un-marshalling
 * some system resource, or other XML node.
 */

@Component
public class SystemResourceXMLManager extends AbstractXMLManager implements ISystemResourceXMLManager {

    private ObjectFactory systemResourceObjectFactory;

    /**
     * Initializes this object. It is invoked by the OSGi runtime after all the
     * required references are met. For details see
     * {@link org.osgi.service.component.annotations.Activate}.
     */

    @Activate
    public synchronized void activate() {

        this.systemResourceObjectFactory = new ObjectFactory();

    }

    /**
     * Terminates this object. It is invoked by the OSGi runtime just before the
     * reference is lost. For details see
     * {@link org.osgi.service.component.annotations.Deactivate}.
     */
    @Deactivate
    public synchronized void deactivate() {
        // Nothing to clean up
    }

    /**
     * Unmarshalls a System Resource XML node.
     *
     * @see eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceXMLManager#
     *      unmarshalSystemResourceRoot(java.io.InputStream)
     */
    @Override
    public ISystemResourceRoot unmarshalSystemResourceRoot(InputStream xmlDataStream) {

        JAXBElement<SystemResourceRoot> rootNode = unmarshallJAXBFromFile(xmlDataStream, SystemResourceRoot.class, null, null);

        return rootNode != null ? rootNode.getValue() : null;
    }

}
