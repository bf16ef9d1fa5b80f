package eu.veltanix.xltp.ApplicationXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlXParRootNode;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IXltpXMLManager {

	
	/**
	 * Function to get an instantiation of a new 
	 * fresh IXmlRootNode implementing object.
	 * 
	 * @return The new object
	 */
	public IXmlRootNode getNewXmlRootNode();
	
	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlAnnotationsBase object.
	 */
	public IXmlAnnotationsBase getNewXmlAnnotationsBase();

	
	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlAnnotationsCANopen object.
	 */
	public IXmlAnnotationsCANOpen getNewXmlAnnotationsCANOpen();
	

	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlVariableDefinition object.
	 */
	public IXmlVariableDefinition getNewXmlVariableDefinition();

	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlEnumItem object.
	 */
	public IXmlEnumItem getNewXmlEnumItem();

	
	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlEnumDefinition object.
	 */
	public IXmlEnumDefinition getNewXmlEnumDefinition();
	

	/**
	 * Unmarshall the supplied parameter table file into 
	 * an XML representation suitable for easy access. 
	 * 
	 * @param input the InputStream of XML data.
	 * 
	 * @return The resulting XML root node.
	 */
	public IXmlRootNode unmarshallParamTableStream(InputStream input);
	
	/**
	 * Function to extract XParRootNode object from text InputStream.
	 * 
	 * @param xml The XML stream to be unmarshalled
	 * @return The XParRootNode object.
	 */
	public IXmlXParRootNode unmarshallXParStream(final InputStream xml);
	
	/**
	 * Marshall the supplied tree to a readable stream.
	 * 
	 * @param rootNode source
	 * @return the stream containing the marshalled tree.
	 */
	public InputStream marshallToStream(IXmlRootNode rootNode);
	
	/**
	 * Function to create a readable stream for param tables.
	 * @param rootNode The XML tree not structured containing the project.
	 * @return
	 * 		The IInputsStream containing a String representation of the project.
	 * 
	 */
	public InputStream marshallParamTableSaveStream(IXmlRootNode rootNode);
	
	/**
	 * Function to compute the signature of a MD5 source file (the stream)
	 * @param rootNode The XML tree not structured containing the project.
	 * @return
	 * 		A Hash MD5 code (ASCII-HEX) stored as a String.
	 */
	public String computeXMLHash(IXmlRootNode rootNode);

	/**
	 * Function to search in the Eclipse project workspace file all the TAGs used to 
	 * write enumeration items
	 * @param project: the Eclipse project to be searched
	 * @return the list of searching tags (in order of appearance), the returned list object is empty 
	 * 			when no tags are found.
	 * @throws CoreException 
	 */
	public List<String> getXltpSearchKeywords(IProject project) throws CoreException;

	/**
	 * Function to search in the Eclipse project workspace file all the TAGs which
	 * contains a "#define" statement that is to be set when one of the search keywords
	 * is found on the same file context. (see <i>getXltpSearchKeywords</i>)
	 * @param currentProject : the Eclipse project to be searched
	 * @return the list of defining keywords, the returned object is empty when no tags are found.
	 * @throws CoreException 
	 */
	public List<String> getXltpMacroDefiningKeywords(IProject currentProject) throws CoreException;

	/**
	 * Function to search within the correct XltpPreprocessorProperty page all 
	 * the string labels of those symbols whose sum of values is included in the
	 * type.
	 * @param currentNatureId the descriptive string of the actual working nature
	 * @return the array of string labels for this phase.
	 * @throws CoreException generated whenever an error occurs when retrieving
	 * 			properties.
	 */
	public String[] getPreprocessorSymbolsForThisNature(String currentNatureId) throws CoreException;

	/**
	 * Unmarshall the supplied parameter table file into 
	 * an XML representation suitable for easy access. 
	 * 
	 * @param paramTableSaveStream the InputStream of XML data.
	 * 
	 * @return The resulting XML root node.
	 */
	public IXmlRootNode unmarshallParamTableSaveDataStream(InputStream paramTableSaveStream);

	/**
	 * Function to provide an interface in order to compute a stream to be used for 
	 * initialization file (C files) of a device.
	 * @param rootNode
	 * @return the string stream representation of the <i>.c initialization file. 
	 */
	public InputStream marshallToStreamForCFile(IXmlRootNode rootNode);

	/**
	 * Function to extract from the param table XML stream the relative project 
	 * identifier. No Root Node Tree is read: only the project identifier XML 
	 * fragment.   
	 * @param paramTableStream : the Param Table Stream corresponding to ptu file. 
	 * @return the XML Project identifier object. 
	 */
	public IXmlProjectIdentifier unmarshalProjectIdentifierFromParamTableStream(final InputStream paramTableStream);

	/**
	 * Function to generate from a source paramTable stream an InputStream 
	 * corresponding to the initialization C file related to the paramTable.
	 * @param paramTableStream
	 */
	public InputStream generateInitializationFile(final InputStream paramTableStream);

	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlProjectIdentifier object.
	 */
	public IXmlProjectIdentifier getNewXmlProjectIdentifier();

	/**
	 * Function to provide the best <i>interface</i> available for whatever XML 
	 * annotation, in order to be printed inside C source code.
	 * The number and/or complexity of different annotations can be arbitrary.
	 * @param project
	 * @return an <i>Interface(s)</i> to be used in order to generate consistently the header for each subclass 
	 * 			of the XML tree with a part of the C source code generation engine.      
	 */
	public IXmlAnnotation[] getAvailableAnnotations(IProject project) throws CoreException;

	/**
	 * Function to provide a stream containing a subset of the data contained
	 * in the XML Root Node representation.
	 * @return the selected portion of data.
	 */
	public InputStream marshallAccessibleVariablesWithDefaultsToStream(IXmlRootNode rootNode);

	
	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlAnnotationsEvent object.
	 */
	public IXmlAnnotationsEvent getNewXmlAnnotationsEvent();

	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlEventParamReference object.
	 */
	public IXmlEventParamReference getNewXmlEventParamReference();

	/**
	 * Function to get an instantiation of a new
	 * fresh IXmlDeviceInfo object.
	 */
	public IXmlDeviceInfo getNewDeviceInfo();

	/**
	 * Function to create a deep copy of the entire IXmlAnnotationsCANOpen instance.
	 * @return a new IXmlAnnotationsCANOpen instance containing all the properties of the
	 * 			source object.
	 */
	IXmlAnnotationsCANOpen cloneXmlAnnotationsCANOpen(
			IXmlAnnotationsCANOpen xmlAnnotationsCANOpen);

	/**
	 * Function to unmarshall events from the supplied stream.
	 * @param eventsStream the InputStream of XML data.
	 * 
	 * @return The resulting XML root node.
	 */
	public IXmlRootNode unmarshallEventsFromFile(InputStream eventsStream);

	/**
	 * Function to marshall the eventlist section of the XMLRootNode.
	 * @param xmlRootNode : the ParamTable tree Representation containing events to be serialized.
	 * @return the stream containing the serialized events.
	 */
	public InputStream marshallDeviceEventsToStream(IXmlRootNode xmlRootNode);
	
	/**
	 * Function to create an extractable source in XPar format.
	 * @param ptuStream The ParamTable Stream
	 * @param esdStream the ParamTable SampleStream useful to extract variable names.
	 * @param xparTemplate The source XPar Template resource
	 * @param xparName the new name we want to give to this extracted data source.
	 * 
	 * @return the XPar Stream ready to dump
	 */
	public InputStream createXParDataStream(InputStream ptuStream,
			InputStream esdStream, String xparName, InputStream xparTemplate);

}
