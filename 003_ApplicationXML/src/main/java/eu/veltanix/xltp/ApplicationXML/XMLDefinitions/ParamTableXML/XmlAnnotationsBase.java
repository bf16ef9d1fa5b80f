/*
 * Holds the annotation keywords (strings starting with __X) and the values they carry for one
 * parameter-table entry, and maps those values to XML through JAXB with EclipseLink MOXy. Keyword
 * lists record where each keyword may appear and whether it takes an argument. setAnnotation first
 * rejects repeats through checkDuplicatedAnnotation and then passes the value to the matching
 * setter. Each setter builds a PropertyChangeEvent with the old and new value, assigns the field,
 * then fires the event through the inherited pcs. The copy constructor fills the fields directly
 * from another IXmlAnnotationsBase.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.XltpAnnotationException;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;

@XmlType(name = "xltpAnnotation", factoryClass = ObjectFactory.class, factoryMethod="createIXmlAnnotationBase")
@XmlNamedObjectGraphs({
	@XmlNamedObjectGraph(name = "ParamTableSaveToFileGraph",
		attributeNodes = {
			@XmlNamedAttributeNode("accessMode"),
			@XmlNamedAttributeNode("defaultValue"),
			@XmlNamedAttributeNode("dataFormat"),
			@XmlNamedAttributeNode("indexingEnum")		
		}
	)
})
@XmlAccessorType(XmlAccessType.NONE)
public class XmlAnnotationsBase extends XmlAnnotationAbstract implements IXmlASTAnnotationsBase {

	// These strings must stay declared above the keyword lists, because instance fields initialize
	// in textual order and a list built earlier would hold nulls.
	private String annotationReadOnly = "__XRO";
	private String annotationReadWrite = "__XRW";
	private String annotationParam = "__XPar";
	private String annotationFormat = "__XFormat";
	private String annotationJSOnChange = "__XJSCallbackOnChange";
	private String annotationDescription = "__XDescription";
	private String annotationDefaultVaue = "__XDefaultValue";
	private String annotationUnit = "__XUnit";
	private String annotationExport = "__XExport";

	// Both enum keywords take an argument, but only __XIndexedByEnum has an argument name in
	// getMacroDefinitionArguments.
	private String annotationIndexByEnum = "__XIndexedByEnum";
	private String annotationValuesByEnum = "__XValuesByEnum";
	
	// Start with all allowed keywords
	protected List<String> allKeywords = Arrays.asList(
		annotationReadOnly,
		annotationReadWrite,
		annotationParam,
		annotationFormat,
		annotationJSOnChange,
		annotationDescription,
		annotationDefaultVaue,
		annotationUnit,
		annotationExport,
		annotationIndexByEnum,
		annotationValuesByEnum
		);
	// Keywords with args
	protected List<String> withParamsKeywords = Arrays.asList(
		annotationFormat,
		annotationJSOnChange,
		annotationDescription,
		annotationDefaultVaue,
		annotationUnit,
		annotationIndexByEnum,
		annotationValuesByEnum
		);
	// Keywords in enum body
	protected List<String> inEnumBodyKeywords = Arrays.asList(
		annotationDescription
	);

	// keywords in declaration specifier
	protected List<String> inDeclSpecKeywords = allKeywords;

	// keywords in declarator
	protected List<String> inDeclaratorKeywords = Arrays.asList(
			annotationExport
	);
	
	// Allowed only in function search
	protected List<String> searchKeywords = Arrays.asList(
		annotationExport
	);
	
	// keywords allowed in a macro definition
	protected List<String> macroDefinitionKeywords = emptyList ;
	
	// Given access-mode keywords (to be used as exclusive set)
	protected List<String> accessModeKeywords = Arrays.asList(
		annotationReadOnly,
		annotationReadWrite,
		annotationParam
	);
	
	// Check if an annotation is in the keyword set
	@Override
	public boolean isKeywordInSet(String keyWord) {
		return allKeywords.contains(keyWord);
	}
	
	// Return the list of all the keywords
	@Override
	public List<String> getAllKeywords() {
		return allKeywords;
	}
	
	// Return the list of keywords allowed in a search
	@Override
	public List<String> getSearchKeywords() {
		return searchKeywords;		
	}

	// Is this keyword allowed in the body of the enum definition?
	@Override
	public boolean isAnnotationAllowedInEnumBody(String keyWord) {
		return inEnumBodyKeywords.contains(keyWord);
	}

	// Every keyword passes here, since inDeclSpecKeywords is the same list object as allKeywords.
	@Override
	public boolean isAnnotationAllowedInDeclSpecifier(String keyWord) {
		return inDeclSpecKeywords.contains(keyWord);
	}
	
	// Only __XExport is accepted in a declarator.
	@Override
	public boolean isAnnotationAllowedInDeclarator(String keyWord) {
		return inDeclaratorKeywords.contains(keyWord);
	}
	
	// Is this annotation a note with arguments within parenthesis?
	@Override
	public boolean isAnnotationWithParams(String keyWord) {
		return withParamsKeywords.contains(keyWord);
	}

	@Override
	public List<String> getMacroDefinitionKeywords() {
		return macroDefinitionKeywords;
	}

	// The duplicate check runs before any setter, so a rejected annotation leaves every field
	// unchanged; the value is ignored for the three access-mode keywords, and __XExport or an
	// unknown name is accepted but stores nothing; for example "__XFormat" with "0.000" stores
	// ".000".
	@Override
	public void setAnnotation(String noteName, String value) throws XltpAnnotationException {
		
		// Has the annotation already been defined? Throw an exception
		checkDuplicatedAnnotation(noteName);
		
		// The three access-mode keywords share the single accessMode field, so only one of them
		// can be stored per instance.
		if (noteName.equals(annotationReadOnly)) {
			setAccessMode(EAccessMode.ReadOnly);
		} else if (noteName.equals(annotationReadWrite)) {
			setAccessMode(EAccessMode.ReadWrite);
		} else if (noteName.equals(annotationParam)) {
			setAccessMode(EAccessMode.Param);
		} else if (noteName.equals(annotationFormat)) {
			setDataFormat(value);
		} else if (noteName.equals(annotationJSOnChange)) {
			setJavascriptOnChange(value);
		} else if (noteName.equals(annotationDescription)) {
			setDescription( value);
		} else if (noteName.equals(annotationDefaultVaue)) {
			setDefaultValue(value);
		} else if (noteName.equals(annotationUnit)) {
			setUnitOfMeasurement(value);
		} else if (noteName.equals(annotationIndexByEnum)) {
			setIndexingEnum(value);
		} else if (noteName.equals(annotationValuesByEnum)) {
			setValuesEnum(value);
		} else if (noteName.equals(annotationExport)) {
			
		} else {

		}
	}

	// A keyword counts as duplicated when its field is already non-null; for access modes it also
	// counts as a redefinition when the stored mode differs, so __XRW after __XRO throws
	// "Redefined access mode __XRW", while __XRO twice throws "Duplicated annotation __XRO".
	private void checkDuplicatedAnnotation(String noteName) throws XltpAnnotationException {
		boolean duplicated = false;
		boolean redefinition = false;
		if (noteName.equals(annotationReadOnly)) {
			duplicated = getAccessMode() != null;
			if (duplicated) redefinition = !(getAccessMode().equals(EAccessMode.ReadOnly));
		} else if (noteName.equals(annotationReadWrite)) {
			duplicated = getAccessMode() != null;
			if (duplicated) redefinition = !(getAccessMode().equals(EAccessMode.ReadWrite));
		} else if (noteName.equals(annotationParam)) {
			duplicated = getAccessMode() != null;
			if (duplicated) redefinition = !(getAccessMode().equals(EAccessMode.Param));
		} else if (noteName.equals(annotationFormat)) {
			duplicated = getDataFormat() != null;
		} else if (noteName.equals(annotationJSOnChange)) {
			duplicated = getJavascriptOnChange() != null;
		} else if (noteName.equals(annotationDescription)) {
			duplicated = getDescription() != null;
		} else if (noteName.equals(annotationDefaultVaue)) {
			duplicated = getDefaultValue() != null;
		} else if (noteName.equals(annotationUnit)) {
			duplicated = getUnitOfMeasurement() != null;
		} else if (noteName.equals(annotationIndexByEnum)) {
			duplicated = getIndexingEnum() != null;
		} else if (noteName.equals(annotationValuesByEnum)) {
			duplicated = getValuesEnum() != null;
		} else if (noteName.equals(annotationExport)) {
			
		} else {

		}
		// Redefinition is tested first because it is only set when duplicated is also true, so the
		// more specific message wins.
		if (redefinition) {
			XltpAnnotationException excpt = new XltpAnnotationException("Redefined access mode " + noteName);
			throw excpt;
		}
		if (duplicated) {
			XltpAnnotationException excpt = new XltpAnnotationException("Duplicated annotation " + noteName);
			throw excpt;
		}
	}

	// True as soon as any of the eight value fields is non-null; an instance that received only
	// __XExport stays empty.
	@Override
	public boolean isNotEmpty() {
		boolean result = accessMode != null;
		result |= description != null;
		result |= unitOfMeasurement != null;
		result |= defaultValue != null;
		result |= dataFormat != null;
		result |= javascriptOnChange != null;
		result |= indexingEnum != null;
		result |= valuesEnum != null;
		return result;
	}
	/*
	 * Annotation data-base
	 */
	private String description;
	// A null value means "not annotated"; both checkDuplicatedAnnotation and isNotEmpty depend on
	// that.
	private String unitOfMeasurement;
	private EAccessMode accessMode;
	private String defaultValue;
	private String dataFormat;
	private String javascriptOnChange;
	private String indexingEnum;
	private String valuesEnum;
	
	/*
	 * Constructors
	 */
	public XmlAnnotationsBase() {
		super();
	}
	// Values are copied straight into the fields, so no change events fire and the dataFormat
	// rewrite in setDataFormat is not applied; notes must not be null.
	public XmlAnnotationsBase(IXmlAnnotationsBase notes) {
		super();
		this.description = notes.getDescription();
		this.unitOfMeasurement = notes.getUnitOfMeasurement();
		this.accessMode = notes.getAccessMode();
		this.defaultValue = notes.getDefaultValue();
		this.dataFormat = notes.getDataFormat();
		this.javascriptOnChange = notes.getJavascriptOnChange();
		this.indexingEnum = notes.getIndexingEnum();
		this.valuesEnum = notes.getValuesEnum();
	}

	/*
	 * Getters
	 */
	@XmlElement(name= "description")
	public String getDescription() {
		return description;
	}
	@XmlElement(name= "unitOfMeasurement")
	public String getUnitOfMeasurement() {
		return unitOfMeasurement;
	}
	@XmlElement(name= "accessMode",
			type = EAccessMode.class)
	public EAccessMode getAccessMode() {
		return accessMode;
	}
	@XmlElement(name = "defaultValue")
	public String getDefaultValue() {
		return defaultValue;
	}
	// The XML element is named "format" while the property, and its node in the named graph, is
	// dataFormat.
	@XmlElement(name = "format")
	public String getDataFormat() {
		return dataFormat;
	}
	@XmlElement(name = "jsExecOnChange")
	public String getJavascriptOnChange() {
		return javascriptOnChange;
	}
	@XmlElement(name = "indexingEnum")
	public String getIndexingEnum() {
		return indexingEnum;
	}
	@XmlElement(name = "valuesEnum")
	public String getValuesEnum() {
		return valuesEnum;
	}
	
	/*
	 * Setters
	 */
	public void setDescription(String description) {
		// The event is built before the assignment so that it still captures the previous value.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "description", this.description, description);
		this.description = description;
		pcs.firePropertyChange(event);
	}
	@Override
	public void setUnitOfMeasurement(String unitOfMeasurement) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "unitOfMeasurement", this.unitOfMeasurement, unitOfMeasurement);
		this.unitOfMeasurement = unitOfMeasurement;
		pcs.firePropertyChange(event);
	}
	@Override
	public void setAccessMode(EAccessMode accessMode) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "accessMode", this.accessMode, accessMode);
		this.accessMode = accessMode;
		pcs.firePropertyChange(event);
	}
	@Override
	public void setDefaultValue(String defaultValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "defaultValue", this.defaultValue, defaultValue);
		this.defaultValue = defaultValue;
		pcs.firePropertyChange(event);
	}
	/**
	 * Set the data format used to display data 
	 * @param dataFormat
	 */
	public void setDataFormat(String dataFormat) {
		// The event carries the argument as given, while the field receives the rewritten text, so
		// listeners may see "0.000" where ".000" is stored; a null argument throws
		// NullPointerException at replaceFirst.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "dataFormat", this.dataFormat, dataFormat);
		// Check for old format like "0.000" and replace with ".000"
		this.dataFormat = dataFormat.replaceFirst("0\\.", "\\.");
		pcs.firePropertyChange(event);
	}
	/**
	 * Set the javascript code to be invoked on parameter change 
	 * @param jsCode
	 */
	public void setJavascriptOnChange(String jsCode) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "javascriptOnChange", this.javascriptOnChange, jsCode);
		this.javascriptOnChange = jsCode;
		pcs.firePropertyChange(event);
	}
	public void setIndexingEnum(String indexingEnum) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "indexingEnum", this.indexingEnum, indexingEnum);
		this.indexingEnum = indexingEnum;
		pcs.firePropertyChange(event);
	}
	
	public void setValuesEnum(String valuesEnum) {
		PropertyChangeEvent event = new PropertyChangeEvent(this , "valuesEnum", this.valuesEnum, valuesEnum);
		this.valuesEnum = valuesEnum;
		pcs.firePropertyChange(event);
	}

	// Returns the same list as getAllKeywords.
	@Override
	public Collection<? extends String> getKeywords() {
		return getAllKeywords();
	}

	// Maps each keyword that takes an argument to the name of that argument, for example "__XUnit"
	// gives "unit"; access-mode keywords, __XExport, __XValuesByEnum and unknown names give null.
	@Override
	public String getMacroDefinitionArguments(String macro) {
		String result = null;
		if (macro.equals(annotationReadOnly)) {
		} else if (macro.equals(annotationReadWrite)) {
		} else if (macro.equals(annotationParam)) {
		} else if (macro.equals(annotationFormat)) {
			result = "format";
		} else if (macro.equals(annotationJSOnChange)) {
			result = "JSPath";
		} else if (macro.equals(annotationDescription)) {
			result = "description";
		} else if (macro.equals(annotationDefaultVaue)) {
			result = "defaultValue";
		} else if (macro.equals(annotationUnit)) {
			result = "unit";
		} else if (macro.equals(annotationExport)) {			
		} else if (macro.equals(annotationIndexByEnum)) {
			result = "enumName";
		} else {

		}
		return result;
	}

	// Returns an empty string for every macro name.
	@Override
	public String getMacroExpansion(String macro) {
		return "";
	}

	/*
	 * Excluding subsets of annotations
	 */
	@Override
	public List<Set<String>> getExcludingSets() {
		// A fresh list and set are built on each call, so callers can change the result without
		// touching accessModeKeywords; the single set says at most one access-mode keyword may be
		// used.
		List<Set<String>> result = new ArrayList<Set<String>>();
		result.add(new HashSet<String>(accessModeKeywords));
		return result;
	}
	
}
