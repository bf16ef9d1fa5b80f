package eu.veltanix.xltp.ApplicationXML.XMLDefinitions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * AbstractXmlManager class definition which will be used for
 * a template for defining the marshalling and unmarshalling management
 * classes for converting Java <=> XML
 */

public abstract class AbstractXMLManager {		
	protected Logger logger = Logger.getGlobal();
	private JAXBContext activeContext;
	
	public  AbstractXMLManager() {
		activeContext = createXmlContext();		
	}
	
	/**
	 * Method to create the context required for marshalling the entities
	 * @return JAXBContext - generic class to be used for marshalling / unmarshalling
	 * the entities to/ from XML
	 */
	private JAXBContext createXmlContext() {
		JAXBContext xmlContext;
		try {
			logger.info("Initializing XML context for " + this.getClass().getPackageName());
			xmlContext = JAXBContext.newInstance(this.getClass().getPackageName(), getClass().getClassLoader());						
		} catch (JAXBException e) {
			// Prints stack trace of the exception
			// Creates log entry from error in the exception
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			logger.warning("Error creating XML context for " + getClass().getCanonicalName());
			logger.warning(e.getMessage());			
			xmlContext = null;
		}
		
		return xmlContext;		
	}
		
	/**
	 * Method to store the XML object data to a data stream called data stream
	 * and returned as a result of this operation
	 * @param xmlData - Object containing the data that will be stored to a file
	 * @param objectGraph - String used for defining the meta properties of the data store in the XML marshaller
	 * @param marshallerListener - a custom defined marshaller listener for use in the marshalling operation
	 * @return InputStream containing the marshalled XML data
	 */
	protected <T extends AbstractMarshallerListener> InputStream marshallXmlObjectToStream(Object xmlData, String objectGraph, T marshallerListener) {
		InputStream dataStream = null;
		Marshaller marshaller;
		ByteArrayOutputStream outData;
				
		try {
			// Generic output data stream for storing the XML data
			outData = new ByteArrayOutputStream();					
						
			// Creation of a marshaller define the format output and the marshalling meta stored
			marshaller = activeContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.setProperty("jaxb.fragment", true);
						
			// Add the marshaller meta to the call to handle different types objects sensibly
			if (objectGraph != null) {
				marshaller.setProperty("eclipselink.object-graph", objectGraph);
			}				
						
			// Adds the marshaller listener to the marshaller if one is defined
			if (marshallerListener != null) {
				marshaller.setListener(marshallerListener);
			}
						
			// Now call the marshalling based on the marshaller meta and set up for marshalling
			marshaller.marshal(xmlData, outData);
			outData.flush();
			outData.close();
						
			dataStream = new ByteArrayInputStream(outData.toByteArray());	
			
		} catch (JAXBException | IOException e) {
			// Prints stack trace of the exception
			// Creates log entry from error in the exception
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			logger.warning(e.getMessage());	
		} 
				
		return dataStream;
	}
	
	/**
	 * Method to extract a JAXBRootNode from the xml data stream
	 * @param dataStream - stream containing the XML data
	 * @param rootNodeClass - class defining the untyped rootNode of the XML file
	 * @param objectGraph - defining the meta properties of the data store in the XML Unmarshaller
	 * @param unmarshallerListener - listener defining the custom unmarshaller execution code
	 * @return <T> - rootNodeClass type which represents the APPLICATION rootnode extracted from the XML file  
	 */
	protected <T, L extends AbstractUnmarshallerListener> JAXBElement<T> unmarshallJAXBFromFile(InputStream dataStream, Class<T> rootNodeClass, String objectGraph, L unmarshallerListener) {
		JAXBElement<T> rootNode = null;
		Unmarshaller xmlUnmarshaller;
		StreamSource streamSource;
				
		try {	
			xmlUnmarshaller = activeContext.createUnmarshaller();
						
			// Add the unmarshaller meta to the call to handle different types objects sensibly
			if (objectGraph != null) {
				xmlUnmarshaller.setProperty("eclipselink.object-graph", objectGraph);
			}
						
			if (unmarshallerListener != null) {
				xmlUnmarshaller.setListener(unmarshallerListener);					
			}
															
			// Extract the JAXB rootNode and return the result of the call
			streamSource = new StreamSource(dataStream);					
			rootNode  = xmlUnmarshaller.unmarshal(streamSource, rootNodeClass);					
		} catch (JAXBException e) {
			// Prints stack trace of the exception
			// Creates log entry from error in the exception
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			logger.warning("Error trying to extract XML data for " + rootNodeClass.getCanonicalName());			
		}
				
		// Return the rootlevel read from the XML file
		return rootNode;
	}		
}
