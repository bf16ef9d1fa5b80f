/*
 * Holds two object-dictionary annotations for one entry, an integer index parsed from the
 * __XODIndex argument and a mappable flag set by __XODMap, and exposes them as XML elements
 * together with subIndex and an array-size flag. setAnnotation marks the note as used, rejects a
 * second index, then calls the matching setter, and each setter fires a property change event
 * through the inherited pcs. isNotEmpty reports whether setAnnotation was ever called, not whether
 * any value differs from its default.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.XltpAnnotationException;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(factoryClass = ObjectFactory.class, factoryMethod="createIXmlAnnotationsCANOpen")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlAnnotationsCANOpen extends XmlAnnotationAbstract implements IXmlASTAnnotationsCANOpen {

	// functional notes
	private String annotationODIndex = "__XODIndex";
	private String annotationODMap = "__XODMap";
	

	// Start with all allowed keywords
	protected List<String> allKeywords = Arrays.asList(
		annotationODIndex,
		annotationODMap
	);
	// Keywords with args
	protected List<String> withParamsKeywords = Arrays.asList(
		annotationODIndex
	);
	// Keywords in enum body
	protected List<String> inEnumBodyKeywords = emptyList;

	// keywords in declaration specifier
	protected List<String> inDeclSpecKeywords = allKeywords;
	
	// keywords in declarator
	protected List<String> inDeclaratorKeywords = allKeywords;
	
	// Allowed only in function search
	protected List<String> searchKeywords = emptyList;
	
	// keywords allowed in a macro definition
	protected List<String> macroDefinitionKeywords = emptyList ;
	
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

	@Override
	public boolean isAnnotationAllowedInDeclSpecifier(String keyWord) {
		return inDeclSpecKeywords.contains(keyWord);
	}
	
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

	/**
	 * Set by setAnnotation and read by isNotEmpty.
	 */
	private boolean initializedNote;
	/*
	 * Annotation data-base
	 */
	private int index;
	private int subIndex;
	private boolean arraySized;
	private boolean mappable;
	
	/*
	 * Constructors
	 */
	public XmlAnnotationsCANOpen() {
		super();
		initializedNote = false;
		index = -1;
		subIndex = 0;
	}
	/**
	 * initializedNote stays false here, so a copy reports isNotEmpty false; a copied index of 0 or
	 * more makes a later __XODIndex count as a duplicate; no change events fire.
	 */
	public XmlAnnotationsCANOpen(IXmlAnnotationsCANOpen canNotes) {
		super();
		this.index = canNotes.getIndex();
		this.subIndex = canNotes.getSubIndex();
		this.arraySized = canNotes.getIsArraySize();
		this.mappable = canNotes.getMappable();
	}
	/*
	 * Getters
	 */
	@XmlElement(name = "index")
	public int getIndex() {
		return index;
	}
	
	@XmlElement(name = "subIndex")
	public int getSubIndex() {
		return subIndex;
	}
	
	@XmlElement(name = "isarraysize")
	public boolean getIsArraySize() {
		return arraySized;
	}
	
	@XmlElement(name = "mappable")
	public boolean getMappable() {
		return mappable;
	}
	
	/*
	 * Annotations
	 */
	@Override
	public void setAnnotation(String noteName, String noteValue) throws XltpAnnotationException {
		
		// Set before the duplicate check, so a rejected or unprocessed annotation still makes
		// isNotEmpty return true.
		initializedNote = true;
		
		// Has the annotation already been defined? Throw an exception
		checkDuplicatedAnnotation(noteName);

		if (noteName.equals(annotationODMap)) {
			this.setMappable(true);
		} else if (noteName.equals(annotationODIndex)) {
			// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "0x1018"
			// gives 4120; malformed text throws NumberFormatException instead of
			// XltpAnnotationException.
			this.setIndex(Integer.decode(noteValue));
		} else {
			/**
			 * This is a known but not processed annotation!
			 */
		}
	}
	
	/**
	 * Only __XODIndex is checked, using index >= 0 as "already set"; a repeated __XODMap just sets
	 * mappable to true again.
	 */
	private void checkDuplicatedAnnotation(String noteName) throws XltpAnnotationException {
		boolean duplicated = false;
		if (noteName.equals(annotationODIndex)) {
			duplicated = index >= 0;
		}
		if (duplicated) {
			XltpAnnotationException excpt = new XltpAnnotationException("Error: duplicated annotation " + noteName);
			throw excpt;
		}
	}

	@Override
	public Collection<? extends String> getKeywords() {
		return getAllKeywords();
	}

	/**
	 * Returns an empty string for every macro name, where XmlAnnotationsBase returns null for
	 * keywords without an argument.
	 */
	@Override
	public String getMacroDefinitionArguments(String macro) {
		String result = "";
		return result;
	}

	@Override
	public String getMacroExpansion(String macro) {
		return "";
	}
	
	/*
	 * Excluding subsets of annotations
	 */
	@Override
	public boolean isNotEmpty() {
		return initializedNote;
	}
	/**
	 * Returns null rather than an empty list, so callers must handle null.
	 */
	@Override
	public List<Set<String>> getExcludingSets() {
		return null;
	}
	/*
	 * Setters
	 */
	@Override
	public void setIndex(int index) {
		// The event is built before the assignment so that it still holds the previous index, -1
		// when none was set.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "index", this.index, index);
		this.index = index;
		pcs.firePropertyChange(event);
	}
	@Override
	public void setSubIndex(int subindex) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "subIndex", this.subIndex, subindex);
		this.subIndex = subindex;
		pcs.firePropertyChange(event);
	}

	@Override
	public void setIsArraySize(boolean isArraySize) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "isArraySize", this.arraySized, isArraySize);
		this.arraySized = isArraySize;
		pcs.firePropertyChange(event);
	}
	@Override
	public void setMappable(boolean isMappable) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "mappable", this.mappable, isMappable);
		this.mappable = isMappable;
		pcs.firePropertyChange(event);
	}
}
