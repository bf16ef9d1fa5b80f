/*
 * Creates, reads and writes the parameter-table XML model for projects. Model objects come from an
 * ObjectFactory that activate() builds, so activate() must run before the factory-backed methods.
 * The annotation set for a project is taken from its nature ids, and the preprocessor symbols and
 * keyword lists are derived from it. Streams are converted to and from root nodes through
 * inherited helpers, each call naming a graph and an optional listener; hashing and C
 * initialization output go through the two services injected by OSGi.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.IMD5Calculator;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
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
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners.AccessibleVariablesListener;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners.CInitFileVariablesListener;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners.DefaultValuesVariablesListener;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners.ParamsFilterListener;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.UnmarshallerListeners.FieldsInitializerListener;
import eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Implementation of {@link IXltpXMLManager} interface that allows managing all XML features for
 * xltp projects
 */
@Component
public class XltpXMLManager extends AbstractXMLManager implements IXltpXMLManager {

	/**
	 * Stays null until activate() runs; every factory-backed getNew* method, the CANOpen clone and
	 * createXParDataStream dereference it.
	 */
	private ObjectFactory paramTableXmlFactory;
	/**
	 * Read only by generateInitializationFile, which fails with a NullPointerException while no
	 * transformer is bound.
	 */
	private IXltpXMLTransformer xmlTransformerService;
	/**
	 * Read only by computeXMLHash.
	 */
	private IMD5Calculator md5CalculatorService;

	@Reference
	public synchronized void setXmlTransformerService(IXltpXMLTransformer service) {
		this.xmlTransformerService = service;
	}

	/**
	 * Remove OSGi registered service. This method shall be automatically called by
	 * <b>OSGi</b> framework
	 * 
	 * @param service service to be unset
	 */
	public synchronized void unsetXmlTransformerService(IXltpXMLTransformer service) {
		// Identity comparison, so unbinding a service that has already been replaced keeps the
		// newer binding in place.
		if (this.xmlTransformerService == service) {
			this.xmlTransformerService = null;
		}
	}

	@Reference
	public synchronized void setMd5CalculatorService(IMD5Calculator service) {
		this.md5CalculatorService = service;
	}

	/**
	 * Remove OSGi registered service. This method shall be automatically called by
	 * <b>OSGi</b> framework
	 * 
	 * @param service service to be unset
	 */
	public synchronized void unsetMd5CalculatorService(IMD5Calculator service) {
		// Same identity check as for the transformer: only the instance currently held is cleared.
		if (this.md5CalculatorService == service) {
			this.md5CalculatorService = null;
		}
	}

	@Activate
	public synchronized void activate() {
		// Creates the factory that all factory-backed creation methods and createXParDataStream
		// rely on.
		paramTableXmlFactory = new ObjectFactory();
	}

	public IXmlDeviceInfo getNewDeviceInfo() {
		// Built directly instead of through the factory, so this one works even before activation.
		return new XmlDeviceInfo();
	}

	public IXmlRootNode getNewXmlRootNode() {
		return paramTableXmlFactory.createIXmlRootNode();
	}

	public IXmlAnnotationsBase getNewXmlAnnotationsBase() {
		return paramTableXmlFactory.createIXmlAnnotationBase();
	}

	public IXmlAnnotationsCANOpen getNewXmlAnnotationsCANOpen() {
		return paramTableXmlFactory.createIXmlAnnotationsCANOpen();
	}

	public IXmlAnnotationsEvent getNewXmlAnnotationsEvent() {
		return paramTableXmlFactory.createIXmlAnnotationEvent();
	}

	public IXmlVariableDefinition getNewXmlVariableDefinition() {
		return paramTableXmlFactory.createIXmlVariableDefinition();
	}

	public IXmlEnumItem getNewXmlEnumItem() {
		return paramTableXmlFactory.createIXmlEnumItem();
	}

	public IXmlEnumDefinition getNewXmlEnumDefinition() {
		return paramTableXmlFactory.createIXmlEnumDefinition();
	}

	public IXmlProjectIdentifier getNewXmlProjectIdentifier() {
		return paramTableXmlFactory.createIXmlProjectIdentifier();
	}

	public IXmlEventParamReference getNewXmlEventParamReference() {
		return paramTableXmlFactory.createIXmlEventParamReference();
	}

	@Override
	public IXmlAnnotationsCANOpen cloneXmlAnnotationsCANOpen(IXmlAnnotationsCANOpen dataSource) {
		// Only index, sub-index, array-size flag and mappable are copied into a fresh factory
		// object; a null dataSource throws NullPointerException.
		IXmlAnnotationsCANOpen result = paramTableXmlFactory.createIXmlAnnotationsCANOpen();
		result.setIndex(dataSource.getIndex());
		result.setSubIndex(dataSource.getSubIndex());
		result.setIsArraySize(dataSource.getIsArraySize());
		result.setMappable(dataSource.getMappable());
		return result;
	}

	public synchronized IXmlAnnotation[] getAvailableAnnotations(IProject currentProject) throws CoreException {
		// A CoreException from reading the project description propagates to the caller.
		String[] projectNatures = currentProject.getDescription().getNatureIds();
		ArrayList<IXmlAnnotation> result = new ArrayList<IXmlAnnotation>();
		for (String item : projectNatures) {
			// Results are concatenated in nature order without removing duplicates; a project with
			// both the C and CANOpen natures yields three annotations: base, event and CANOpen.
			result.addAll(Arrays.asList(getAnnotationForNatureId(item)));
		}
		return result.toArray(new IXmlAnnotation[result.size()]);
	}

	/**
	 * Return an array of annotation associated to a nature identifer
	 *
	 * @param natureId associated nature id
	 * @return associated annotations
	 */
	private IXmlAnnotation[] getAnnotationForNatureId(String natureId) {
		ArrayList<IXmlAnnotation> result = new ArrayList<IXmlAnnotation>();
		// The plain project nature and any unrecognised id give an empty array; only the C nature
		// (base and event) and the CANOpen nature add annotations.
		if (!natureId.equals("eu.veltanix.xltp.Project.provider.XltpNature")) {
			if (natureId.equals("eu.veltanix.xltp.Project.provider.XltpCNature")) {
				result.add(new XmlAnnotationsBase());
				result.add(new XmlAnnotationsEvent());
			} else if (natureId.equals("eu.veltanix.xltp.Project.provider.XltpCANOpenNature")) {
				result.add(new XmlAnnotationsCANOpen());
			}
		}
		return result.toArray(new IXmlAnnotation[result.size()]);
	}

	public synchronized String[] getPreprocessorSymbolsForThisNature(String natureId) throws CoreException {
		List<String> result = new ArrayList<>();
		// Works from a single nature id, not from a project, so the caller decides which nature's
		// symbols are produced.
		IXmlAnnotation[] availableAnnotations = getAnnotationForNatureId(natureId);
		for (IXmlAnnotation currentAnnot : availableAnnotations) {
			List<String> keyWords = new ArrayList<>();
			// If a keyword appears in both lists it yields two identical symbols.
			keyWords.addAll(currentAnnot.getAllKeywords());
			keyWords.addAll(currentAnnot.getMacroDefinitionKeywords());
			for (String key : keyWords) {
				String currentKey = key;
				// Arguments and expansion are looked up with the original key, not with the
				// already extended currentKey.
				if (currentAnnot.isAnnotationWithParams(currentKey)) {
					currentKey = currentKey + "(" + currentAnnot.getMacroDefinitionArguments(key) + ")";
				}
				// Worked example: keyword K taking params with arguments "a,b" and expansion E
				// gives the quoted string "K(a,b)=E"; without params it gives "K=E".
				currentKey = "\"" + currentKey + "=" + currentAnnot.getMacroExpansion(key) + "\"";
				result.add(currentKey);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public synchronized List<String> getXltpSearchKeywords(IProject project) throws CoreException {
		List<String> result = new ArrayList<>();
		// Covers every annotation of every nature on the project, so duplicate keywords across
		// annotations are kept.
		IXmlAnnotation[] allowedAnnotations = getAvailableAnnotations(project);
		for (IXmlAnnotation item : allowedAnnotations) {
			result.addAll(item.getSearchKeywords());
		}
		return result;
	}

	public synchronized List<String> getXltpMacroDefiningKeywords(IProject project) throws CoreException {
		List<String> result = new ArrayList<>();
		IXmlAnnotation[] allowedAnnotations = getAvailableAnnotations(project);
		for (IXmlAnnotation item : allowedAnnotations) {
			result.addAll(item.getMacroDefinitionKeywords());
		}
		return result;
	}

	public synchronized String computeXMLHash(IXmlRootNode xmlRoot) {
		String result = null;
		// The hash is taken over exactly the bytes marshallAccessibleVariablesToStream produces,
		// so it follows that graph and listener rather than the whole root node.
		InputStream tmpInput = marshallAccessibleVariablesToStream(xmlRoot);
		try {
			// On IOException the method returns null and the stream is left unclosed.
			result = md5CalculatorService.computeMd5(tmpInput.readAllBytes());
			tmpInput.close();
		} catch (IOException e) {
		}
		return result;
	}

	public InputStream generateInitializationFile(InputStream source) {
		// The whole C initialization output is buffered in memory before a new stream over it is
		// returned; source is not closed here.
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		xmlTransformerService.convertXmlFileToCInitialization(source, target);
		return new ByteArrayInputStream(target.toByteArray());
	}

	public InputStream marshallToStreamForCFile(IXmlRootNode xmlData) {
		// The listener is given the root itself, alongside the CFileParamTableDefinitionGraph
		// graph.
		return marshallXmlObjectToStream(xmlData, "CFileParamTableDefinitionGraph", new CInitFileVariablesListener(xmlData));
	}

	public InputStream marshallToStream(IXmlRootNode xmlData) {
		// No graph and no listener are passed, unlike every other marshalling method here.
		return marshallXmlObjectToStream(xmlData, null, null);
	}

	/**
	 * Convert a 'IXmlRootNode' object to data stream
	 * 
	 * @param xmlData xml data to marshaller
	 * @return marshaller data stream
	 */
	private InputStream marshallAccessibleVariablesToStream(IXmlRootNode xmlData) {
		// Private because it only feeds computeXMLHash.
		return marshallXmlObjectToStream(xmlData, "ParamTableDefinitionGraph", new AccessibleVariablesListener());
	}

	public InputStream marshallAccessibleVariablesWithDefaultsToStream(IXmlRootNode xmlData) {
		// Same graph as the hash stream but with a listener built from the root, so its bytes can
		// differ from the hashed ones.
		return marshallXmlObjectToStream(xmlData, "ParamTableDefinitionGraph", new DefaultValuesVariablesListener(xmlData));
	}

	public InputStream marshallParamTableSaveStream(IXmlRootNode xmlData) {
		return marshallXmlObjectToStream(xmlData, "ParamTableSaveToFileGraph", new ParamsFilterListener());
	}

	public InputStream marshallDeviceEventsToStream(IXmlRootNode xmlData) {
		return marshallXmlObjectToStream(xmlData, "ParamTableEventsListGraph", new ParamsFilterListener());
	}

	public InputStream createXParDataStream(InputStream paramTableStream, InputStream dataSaveStream, String paramTableDefaultsIdentifier,
			InputStream defaultValuesStream) {
		// Both inputs are fully unmarshalled first; a null result from either is stored as is in
		// the XPar root.
		IXmlRootNode paramTableRoot = unmarshallParamTableStream(paramTableStream);
		IXmlRootNode savedDataRoot = unmarshallParamTableSaveDataStream(dataSaveStream);
		IXmlXParRootNode xparRoot = paramTableXmlFactory.createIXmlXParRootNode();
		byte[] defaultsValuesBytes = null;
		
		// Default bytes are read only when both the identifier and the stream are given; otherwise
		// the bytes stay null while the identifier is still stored as passed.
		if (paramTableDefaultsIdentifier != null && defaultValuesStream != null) {
			try {
				defaultsValuesBytes = defaultValuesStream.readAllBytes();
			} catch(IOException e) {
				// A read failure only logs a warning and the XPar data is still produced without
				// default values.
				defaultsValuesBytes = null;
				Logger.getGlobal().warning("Exception while adding param table default values to XPar file");
			}
		}
			
		xparRoot.setParamTableData(paramTableRoot);
		xparRoot.setUserSavedData(savedDataRoot);
		xparRoot.setParamTableDefaultsIdentifier(paramTableDefaultsIdentifier);
		xparRoot.setDefaultValues(defaultsValuesBytes);
		
		// Marshalled under the same graph name that unmarshallXParStream reads back.
		return marshallXmlObjectToStream(xparRoot, "ParamTableSaveToXPARFileGraph", new ParamsFilterListener());
	}

	public IXmlRootNode unmarshallParamTableSaveDataStream(InputStream selectedXmlFile) {
		// Reads with the same graph as marshallParamTableSaveStream writes, and lets
		// FieldsInitializerListener run during unmarshalling.
		JAXBElement<XmlRootNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile,
				XmlRootNode.class, "ParamTableSaveToFileGraph", new FieldsInitializerListener());
		return rootNode != null ? rootNode.getValue() : null;
	}

	@Override
	public IXmlRootNode unmarshallParamTableStream(InputStream selectedXmlFile) {
		// A null graph mirrors marshallToStream.
		JAXBElement<XmlRootNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile,
				XmlRootNode.class, null, new FieldsInitializerListener());
		return rootNode != null ? rootNode.getValue() : null;
	}

	public IXmlXParRootNode unmarshallXParStream(InputStream selectedXmlFile) {
		// The returned root exposes the nested parameter table, saved data, defaults identifier
		// and default bytes set in createXParDataStream.
		JAXBElement<XmlXParRootNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile,
				XmlXParRootNode.class, "ParamTableSaveToXPARFileGraph", new FieldsInitializerListener());
		return rootNode != null ? rootNode.getValue() : null;
	}

	public IXmlRootNode unmarshallEventsFromFile(InputStream selectedXmlFile) {
		// No listener is passed, so FieldsInitializerListener does not run for event lists.
		JAXBElement<XmlRootNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile, XmlRootNode.class,
				"ParamTableEventsListGraph", null);
		return rootNode != null ? rootNode.getValue() : null;
	}

	private IXmlRootNode unmarshallProjectInfoStream(InputStream selectedXmlFile) {
		// Reads only under ParamTableProjectInfoGraph; used solely by the project-identifier
		// lookup below.
		JAXBElement<XmlRootNode> rootNode = unmarshallJAXBFromFile(selectedXmlFile,
				XmlRootNode.class, "ParamTableProjectInfoGraph", null);
		return rootNode != null ? rootNode.getValue() : null;
	}

	public IXmlProjectIdentifier unmarshalProjectIdentifierFromParamTableStream(InputStream paramTableFileStream) {
		IXmlRootNode rootNode = unmarshallProjectInfoStream(paramTableFileStream);
		// Returns null when the stream yields no root, otherwise whatever project identity the
		// partially read root carries.
		return rootNode != null ? rootNode.getProjectIdentity() : null;
	}
}
