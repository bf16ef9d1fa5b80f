package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.InputStream;

import javax.xml.bind.JAXBElement;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Simple class for managing the packaging and unpackaging of
 * the AlarmHistory data from XML, this is a concrete class for marshalling the
 * XML data stored and extracted.  
 */

@Component
public class AlarmHistoryXMLManager extends AbstractXMLManager implements IAlarmHistoryXMLManager {
	// ###############################################
	// ## Creation and Destruction
            
    private ObjectFactory alarmHistoryXmlFactory;

    @Activate
    public synchronized void activate() {    	
        alarmHistoryXmlFactory = new ObjectFactory();
    }

    @Deactivate
    public synchronized void deactivate() {    	
    }

    public InputStream marshallAlarmHistoryToStream(IAlarmHistoryRootXMLNode deviceRoot) {
        //Simple call to abstractXmlManager to marshall the java object
        return marshallXmlObjectToStream(deviceRoot, null, null);
    }

    public IAlarmHistoryRootXMLNode unmarshallAlarmHistoryFromStream(InputStream selectedXmlFile) {

        JAXBElement<AlarmHistoryRootXMLNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile, AlarmHistoryRootXMLNode.class, null,  null);

        //unpack value from the rootNode element, if NULL then no data model available
        return rootNode != null ? rootNode.getValue() : null;        			
    }
}
