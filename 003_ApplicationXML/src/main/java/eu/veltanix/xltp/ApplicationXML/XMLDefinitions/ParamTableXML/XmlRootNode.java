/*
 * Models the root of a parameter table tree and maps it to the XML root element "xltpRoot" through
 * JAXB, with EclipseLink named object graphs choosing which child elements each kind of output
 * writes. The node holds identification strings, project identity, device info, include files,
 * events, enum definitions and variable definitions. Each setter first moves every listener
 * registered on this node from the old child objects to the new ones, then fires a property change
 * event, so listeners on the root also hear changes inside its children. getDefinedVariables can
 * filter the variables, and accept caches lookups by remote index in variablesBook until
 * setDefinedVariables replaces the list.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlBaseVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlParamTablePropertyChange;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;

/**
 * Represent the Root node of the AbstractSyntaxTree of a Parameter table
 */
@XmlType(factoryClass = ObjectFactory.class, factoryMethod = "createIXmlRootNode", propOrder = {
		"xmlIdentifier",
		"deviceInfo",
		"xltpXMLVersion",
		"xltpUID",
		"includeFiles",
		"projectIdentity",
		"xltpEvents",
		"definedEnums",
		"definedVariables",
		"xltpNote",
		"xltpCANOpenNote",
		"xltpQualifier" })
@XmlNamedObjectGraphs({
		// Five graphs pick different subsets of the properties: the project info graph writes only
		// the identification fields, the events list graph adds deviceInfo and events but no enums
		// or variables, and only the C file graph writes includeFiles; none of them lists
		// xltpNote, xltpCANOpenNote or xltpQualifier.
		@XmlNamedObjectGraph(
				name="ParamTableDefinitionGraph",
				attributeNodes = {
						@XmlNamedAttributeNode("xmlIdentifier"),
						@XmlNamedAttributeNode("xltpXMLVersion"),
						@XmlNamedAttributeNode("xltpUID"),
						@XmlNamedAttributeNode(value="projectIdentity", subgraph="projectID"),
						@XmlNamedAttributeNode(
								value="xltpEvents",
								subgraph="ParamTableDefinitionGraph"
						),
						@XmlNamedAttributeNode("definedEnums"),
						@XmlNamedAttributeNode(
								value="definedVariables",
								subgraph="ParamTableDefinitionGraph"
						)

				}
		),
		@XmlNamedObjectGraph(
				name="ParamTableSaveToFileGraph",
				attributeNodes = {
						@XmlNamedAttributeNode("xmlIdentifier"),
						@XmlNamedAttributeNode("xltpXMLVersion"),
						@XmlNamedAttributeNode("xltpUID"),
						@XmlNamedAttributeNode("projectIdentity"),
						@XmlNamedAttributeNode(
								value="xltpEvents",
								subgraph="ParamTableSaveToFileGraph"
						),
						@XmlNamedAttributeNode("definedEnums"),
						@XmlNamedAttributeNode(
								value="definedVariables",
								subgraph="ParamTableSaveToFileGraph"
						)

				}
		),
		@XmlNamedObjectGraph(
				name="CFileParamTableDefinitionGraph",
				attributeNodes = {
						@XmlNamedAttributeNode("includeFiles"),
						@XmlNamedAttributeNode("xmlIdentifier"),
						@XmlNamedAttributeNode("xltpXMLVersion"),
						@XmlNamedAttributeNode("xltpUID"),
						@XmlNamedAttributeNode("projectIdentity"),
						@XmlNamedAttributeNode(
								value="xltpEvents",
								subgraph="CFileParamTableDefinitionGraph"
						),
						@XmlNamedAttributeNode("definedEnums"),
						@XmlNamedAttributeNode(
								value="definedVariables",
								subgraph="ParamTableDefinitionGraph"
						)

				}
		),
		@XmlNamedObjectGraph(
				name="ParamTableEventsListGraph",
				attributeNodes = {
						@XmlNamedAttributeNode("xmlIdentifier"),
						@XmlNamedAttributeNode("xltpXMLVersion"),
						@XmlNamedAttributeNode("xltpUID"),
						@XmlNamedAttributeNode(value="projectIdentity"),
						@XmlNamedAttributeNode(value = "deviceInfo"),
						@XmlNamedAttributeNode(
								value="xltpEvents",
								subgraph="ParamTableDefinitionGraph"
						)
				}
		),
		@XmlNamedObjectGraph(
				name="ParamTableProjectInfoGraph",
				attributeNodes = {
						@XmlNamedAttributeNode("xmlIdentifier"),
						@XmlNamedAttributeNode("xltpXMLVersion"),
						@XmlNamedAttributeNode("xltpUID"),
						@XmlNamedAttributeNode("projectIdentity")
				}
		)
})
@XmlRootElement(name = "xltpRoot")
@XmlAccessorType(XmlAccessType.NONE)
public class XmlRootNode extends XmlAbstractItem implements IXmlASTRootNode {
	private String xltpXMLVersion;						///< xltpXMLVersion
	private String xmlIdentifier;						///< Actual XML identifier
	private IXmlProjectIdentifier projectIdentity;		///< Project identifier information
	private IXmlDeviceInfo deviceInfo;					///< Device Info information
	// Cache filled by accept during remote index searches; it is cleared only by
	// setDefinedVariables, so changes made to the variable list in place do not remove entries
	// from it.
	private Map<Integer, IXmlCommonInterface> variablesBook;		///< Map of RemoteIndex to XmlVariableDefinition
	// The two filter flags are independent, and getDefinedVariables filters if either one is set.
	private boolean filterAccessibleVariables;			///< Should the getDefinedVariables method filter out inaccessible variables
	private boolean filterCInitFileAccessibleVariables;  ///< Should the getDefinedVariables method filter out variables not addres in the c init file
	private List<String> includeFiles;					///< Files to include when generating output
	private List<IXmlAnnotationsEvent> xltpEvents;				///< List of events
	private List<IXmlEnumDefinition> definedEnums;			///< List of enumeration definitions
	private List<IXmlVariableDefinition> definedVariables; ///< List of variable definitions
	// Not written to XML: the access type is NONE and the getter is marked XmlTransient.
	private boolean deviceDisconnected;

	/**
	 * Constructor for XmlRootNode
	 */
	public XmlRootNode() {
		// Goes through the setter, so an event fires with old value null; this depends on the
		// inherited pcs already existing when the subclass constructor runs.
		this.setXltpXMLVersion("1.0");
		variablesBook = new HashMap<>();
		this.includeFiles = new ArrayList<String>();
		this.xltpEvents = new ArrayList<IXmlAnnotationsEvent>();
		this.definedEnums = new ArrayList<IXmlEnumDefinition>();
		this.definedVariables = new ArrayList<IXmlVariableDefinition>();
		this.filterAccessibleVariables = false;
		this.filterCInitFileAccessibleVariables = false;
	}

	@XmlTransient
	@Override
	public String getNodeNameIdentifier() {
		return "root";
	}

	@Override
	public int getArraySize() {
		// Constant; setArraySize throws, so this value can never change.
		return -1;
	}

	@Override
	@XmlElement(type=XmlProjectIdentifier.class)
	public IXmlProjectIdentifier getProjectIdentity() {
		return projectIdentity;
	}

	@XmlElement
	public String getXltpXMLVersion() {
		return xltpXMLVersion;
	}

	@Override
	@XmlElementWrapper(name = "definedEnums")
	@XmlElement(name = "definedEnum", type = XmlEnumDefinition.class)
	public List<IXmlEnumDefinition> getDefinedEnums() {
		return definedEnums;
	}

	@XmlElement
	public String getXmlIdentifier() {
		return xmlIdentifier;
	}

	@Override
	@XmlElementWrapper(name = "definedVariables")
	@XmlElement(name = "definedVariable", type = XmlVariableDefinition.class)
	public List<IXmlVariableDefinition> getDefinedVariables() {
		// With no filter set this returns the live backing list, so callers that change it change
		// the root; with a filter set it returns a new list, or null.
		List<IXmlVariableDefinition> result = null;
		result = definedVariables;
		if (filterAccessibleVariables || filterCInitFileAccessibleVariables){
			result = new ArrayList<IXmlVariableDefinition>();
			if (definedVariables.size() > 0) {
				for (IXmlVariableDefinition item : definedVariables) {
					// Variables with a remote index of zero or more are kept only if they carry
					// annotations with an access mode (either filter), or a default value (C init
					// file filter only). Entries with a negative index are kept only when they
					// have nested variables, and those nested variables are not filtered here.
					if (item.getRemoteIndex() >= 0 ){
						IXmlAnnotationsBase annotations = item.getXltpNote();
						// Example with the access filter on: indices 3 (access mode set), 5 (no
						// annotations) and -1 (two nested variables) give a result holding 3 and
						// the -1 entry.
						if (annotations != null && ((filterAccessibleVariables && annotations.getAccessMode() != null) || (filterCInitFileAccessibleVariables && annotations.getAccessMode() != null) ||
								                    (filterCInitFileAccessibleVariables && annotations.getDefaultValue() != null))){
							result.add(item);
						}
					}else{
						if (item.getDefinedVariables().size() > 0){
							result.add(item);
						}
					}
				}
			}
			// An empty filtered result becomes null rather than an empty list, so callers must
			// handle null, and JAXB then writes no definedVariables wrapper element at all.
			if (result.size() == 0){
				result = null;
			}
		} else {
			// Sorts the backing list in place with compa on every unfiltered call, which also
			// changes the order that getDefinitions returns afterwards.
			definedVariables.sort(compa);
			result = definedVariables;
		}
		return result;
	}

	@XmlElementWrapper(name = "includeFiles")
	@XmlElement(name = "includeFile")
	public List<String> getIncludeFiles() {
		return includeFiles;
	}

	// Plain assignment: unlike the other list setters it moves no listeners and fires no event.
	public void setIncludeFiles(List<String> includeFiles) {
		this.includeFiles = includeFiles;
	}

	/**
	 * Returns a list of all Definitions, those which have a name.
	 * Ie Enums and Variables
	 */
	public List<IXmlCommonInterface> getDefinitions() {
		// Enums come first, then variables, taken straight from the fields, so neither filter
		// applies; the list is new, but the items in it are shared with this node.
		List<IXmlCommonInterface> result = new ArrayList<>();
		result.addAll(definedEnums);
		result.addAll(definedVariables);
		return result;
	}

	@Override
	public void accept(IXltpXmlBaseVisitor visitor){
		// In remote index mode the visitor must also be an IXltpXmlVisitor, or the casts below
		// throw ClassCastException.
		if(visitor.getSearchMode().equals(EXltpXmlVisitorModes.mode_FindByRemoteIndex)){
			int remoteIndex = (int) visitor.getSearchKey();
			// A cache hit sets the visitor result directly and skips the tree walk.
			if (variablesBook.containsKey(remoteIndex)){
				((IXltpXmlVisitor)visitor).forceVisitorResult(variablesBook.get(remoteIndex));
			}else{
				// On a miss the full visit runs, and a found node is stored under its index; a
				// failed search stores nothing, so a later search for the same index walks the
				// tree again.
				visitor.visit(this);
				IXmlCommonInterface result = ((IXltpXmlVisitor)visitor).getVisitResult();
				if(result != null){
					variablesBook.put(remoteIndex, result);
				}
			}
		}else{
			visitor.visit(this);
		}

	}

	/**
	 * Looks for a cached node. A node can only be cached if it is has a remote index value.
	 *
	 * @param remoteIndex Remote Index of the node to search for
	 * @return Matching node.
	 */
	public IXmlVariableDefinition findCachedNode(int remoteIndex){
		// Returns null when the index has not been found by accept since the last
		// setDefinedVariables. The cast assumes the cached visitor result is a variable
		// definition.
		return (IXmlVariableDefinition) variablesBook.get(remoteIndex);
	}

	/**
	 * Filter to return only those variables that have an access mode set
     */
	@Override
	public void enableAccessibleVariableFilter(){
		// Only changes what getDefinedVariables returns, and with it what is marshalled; the
		// remote index cache is left as it is.
		filterAccessibleVariables = true;
	}

	@Override
	public void disableAccessibleVariableFilter(){
		filterAccessibleVariables = false;
	}

	@Override
	public void enableCInitFileVariableFilter(){
		filterCInitFileAccessibleVariables = true;
	}

	@Override
	public void disableCInitFileVariableFilter(){
		filterCInitFileAccessibleVariables = false;
	}

	@Override
	@XmlElementWrapper(name = "xltpEvents")
	@XmlElement(name = "xltpEvent", type = XmlAnnotationsEvent.class)
	public List<IXmlAnnotationsEvent> getXltpEvents() {
		return xltpEvents;
	}

	@Override
	@XmlElement(name = "xltpQualifier")
	public String getXltpQualifier() {
		return xltpQualifier;
	}

	@XmlTransient
	@XmlElement(name = "sourceFile")
	public String getSourceFile() {
		return sourceFile;
	}

	@Override
	@XmlElement(name = "xltpNote", type=XmlAnnotationsBase.class)
	public IXmlAnnotationsBase getXltpNote() {
		return xltpNote;
	}

	@Override
	@XmlElement(name = "xltpCANOpenNote", type=XmlAnnotationsCANOpen.class)
	public IXmlAnnotationsCANOpen getXltpCANOpenNote() {
		return xltpCANOpenNote;
	}

	@XmlElement(type=XmlDeviceInfo.class)
	public IXmlDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	@XmlID
	@XmlElement(name="xltpUID")
	public String getXltpUID() {
		return xltpUID;
	}

	@Override
	public void setSourceFile(String newFile) {
		this.sourceFile = newFile;
	}

	public void setType(String newType) {
		// Throws Error rather than an exception, so a catch (Exception) block does not stop it.
		throw new Error("XmlRootNode: Impossible to set type here");
	}

	public void setArraySize(int newSize) {
		throw new Error("XmlRootNode: Impossible to set array size here");
	}

	public void setArrayIndex(int newIndex) {
		throw new Error("XmlRootNode: Impossible to set array index here");
	}

	/*
	 ****************************************************************************
	 **
	 ** PROPERTY CHANGE METHODS
	 **
	 ****************************************************************************
	 */

	/**
	 * Sets property change events on projectIdentity.
	 *
	 * @param projectIdentity
	 *            the projectIdentity to set
	 */
	public void setProjectIdentity(final IXmlProjectIdentifier projectIdentity) {

		// Moves each listener on this node from the old identity to the new one. When at least one
		// listener is registered, a null argument throws NullPointerException; with no listeners,
		// null is accepted.
		for (final PropertyChangeListener listener : pcs
				.getPropertyChangeListeners()) {
			if (this.projectIdentity != null) {
				((IXmlParamTablePropertyChange) this.projectIdentity).removePropertyChangeListener(listener);
			}

			((IXmlParamTablePropertyChange) projectIdentity).addPropertyChangeListener(listener);
		}

		// The event is built before the field is assigned so it records the old value, and it is
		// fired after the assignment so listeners read the new state.
		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"projectIdentity", this.projectIdentity, projectIdentity);
		this.projectIdentity = projectIdentity;
		// PropertyChangeSupport sends nothing when old and new values are equal and non-null, so
		// setting the same identity again notifies no one.
		pcs.firePropertyChange(event);
	}

	/**
	 * Set the xltp Version, and fire the appropriate events.
	 *
	 * @param xltpXMLVersion
	 *            the xltpXMLVersion to set
	 */
	public void setXltpXMLVersion(final String xltpXMLVersion) {
		// The same capture, assign, fire order as the other setters; the constructor also uses
		// this setter for its default version.
		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"xltpXMLVersion", this.xltpXMLVersion, xltpXMLVersion);
		this.xltpXMLVersion = xltpXMLVersion;
		pcs.firePropertyChange(event);
	}

	/**
	 * Set the XML identifier of this node, and fire the appropriate events.
	 *
	 * @param xmlIdentifier
	 *            the xmlIdentifier to set.
	 */
	public void setXmlIdentifier(final String xmlIdentifier) {
		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"xmlIdentifier", this.xmlIdentifier, xmlIdentifier);
		this.xmlIdentifier = xmlIdentifier;
		pcs.firePropertyChange(event);
	}

	// Same listener hand-over as setProjectIdentity, applied to the note object.
	@Override
	public void setXltpNote(final IXmlAnnotationsBase xltpNote) {

		for (final PropertyChangeListener listener : pcs
				.getPropertyChangeListeners()) {
			if (this.xltpNote != null) {
				((IXmlParamTablePropertyChange) this.xltpNote).removePropertyChangeListener(listener);
			}

			((IXmlParamTablePropertyChange) xltpNote).addPropertyChangeListener(listener);
		}

		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"xltpNote", this.xltpNote, xltpNote);
		this.xltpNote = xltpNote;
		pcs.firePropertyChange(event);
	}

	/**
	 * Set the xltpCANOpenNote element, and fire the appropriate events.
	 *
	 * @param xltpCANOpenNote
	 *            the xltpCANOpenNote to set.
	 */
	public void setXltpCANOpenNote(final IXmlAnnotationsCANOpen xltpCANOpenNote) {

		// Same listener hand-over; a null note fails here whenever a listener is registered.
		for (final PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
			if (this.xltpCANOpenNote != null) {
				((IXmlParamTablePropertyChange) this.xltpCANOpenNote).removePropertyChangeListener(listener);
			}

			((IXmlParamTablePropertyChange) xltpCANOpenNote).addPropertyChangeListener(listener);
		}

		final PropertyChangeEvent event = new PropertyChangeEvent(this, "xltpCANOpenNote", this.xltpCANOpenNote, xltpCANOpenNote);
		this.xltpCANOpenNote = xltpCANOpenNote;
		pcs.firePropertyChange(event);
	}

	/**
	 *
	 * Set the xltpDeviceInfo element, and fite the appropaite events.
	 *
	 * @param deviceInfo
	 *            the deviceInfo to set.
     */
	public void setDeviceInfo(IXmlDeviceInfo deviceInfo) {
		// Same hand-over. Device info is written only by the events list graph.
		for (final PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
			if (this.deviceInfo != null) {
				((IXmlParamTablePropertyChange) this.deviceInfo).removePropertyChangeListener(listener);
			}
			((IXmlParamTablePropertyChange) deviceInfo).addPropertyChangeListener(listener);
		}

		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"deviceInfo", this.deviceInfo, deviceInfo);
		this.deviceInfo = deviceInfo;
		pcs.firePropertyChange(event);

	}

	/**
	 * @param definedEnums
	 *            the definedEnums to set
	 */
	public void setDefinedEnums(
			final List<IXmlEnumDefinition> definedEnums) {

		// Every listener is removed from each old enum and added to each new one. If the same list
		// object is passed in, the items end up with their listeners as before and no event fires,
		// because old and new values are equal.
		for (final PropertyChangeListener listener : pcs
				.getPropertyChangeListeners()) {

			for (final IXmlEnumDefinition item : this.definedEnums) {
				((IXmlParamTablePropertyChange) item).removePropertyChangeListener(listener);
			}

			for (final IXmlEnumDefinition item : definedEnums) {
				((IXmlParamTablePropertyChange) item).addPropertyChangeListener(listener);
			}
		}

		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"definedEnums", this.definedEnums, definedEnums);
		this.definedEnums = definedEnums;
		pcs.firePropertyChange(event);
	}

	/**
	 * @param definedVariables
	 *            the definedVariables to set
	 */
	public void setDefinedVariables(
			final List<IXmlVariableDefinition> definedVariables) {

		for (final PropertyChangeListener listener : pcs
				.getPropertyChangeListeners()) {
			// Unlike the other setters, this one also clears the remote index cache, because
			// cached nodes belong to the previous list.
			for (final IXmlVariableDefinition item : this.definedVariables) {
				((IXmlParamTablePropertyChange) item).removePropertyChangeListener(listener);
			}
			for (final IXmlVariableDefinition item : definedVariables) {
				((IXmlParamTablePropertyChange) item).addPropertyChangeListener(listener);
			}

		}

		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"definedVariables", this.definedVariables,
				definedVariables);
		this.definedVariables = definedVariables;
		// Cleared before the event fires, so listeners that search by remote index see no stale
		// entries.
		variablesBook.clear();
		pcs.firePropertyChange(event);
	}

	/**
	 * Set the events, and fire the appropriate events.
	 *
	 * @param xltpEvents
	 *            the events to set.
	 */
	public void setXltpEvents(final List<IXmlAnnotationsEvent> xltpEvents) {

		// Same per-item listener hand-over as setDefinedEnums, applied to events.
		for (final PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
			for (final IXmlAnnotationsEvent event : this.xltpEvents) {
				((IXmlParamTablePropertyChange) event).removePropertyChangeListener(listener);
			}

			for (final IXmlAnnotationsEvent event : xltpEvents) {
				((IXmlParamTablePropertyChange) event).addPropertyChangeListener(listener);
			}
		}

		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"xltpEvents", this.xltpEvents, xltpEvents);
		this.xltpEvents = xltpEvents;
		pcs.firePropertyChange(event);
	}

	/**
	 * Appends an event, giving it the next event index. Fires no property change event.
	 */
	public void addNewEvent(IXmlAnnotationsEvent newEvent){
		// The new index is the list size before the append: with two events (indices 0 and 1) the
		// new one gets 2. This assumes existing indices run from zero without gaps. The event is
		// not given this node's listeners.
		int index = this.xltpEvents.size();
		newEvent.setEventIndex(index);
		this.xltpEvents.add(newEvent);
	}

	// Keeps whatever event index the event already has and, like addNewEvent, attaches no
	// listeners and fires nothing.
	public void addExistingEvent(IXmlAnnotationsEvent newEvent){
		this.xltpEvents.add(newEvent);
	}

	/**
	 * Set the uid, and fire the appropriate events.
	 *
	 * @param uid
	 *            the uid to set.
	 */
	@Override
	public void setXltpUID(final String uid) {
		// The getter carries XmlID, so this value is the key that JAXB IDREF references elsewhere
		// resolve against.
		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"xltpUID", this.xltpUID, uid);
		this.xltpUID = uid;
		pcs.firePropertyChange(event);
	}

	/**
	 * Set the xltpQualifier, and fire the appropriate events.
	 *
	 * @param xltpQualifier
	 *            the xltpQualifier to set.
	 */
	@Override
	public void setXltpQualifier(final String xltpQualifier) {
		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"xltpQualifier", this.xltpQualifier, xltpQualifier);
		this.xltpQualifier = xltpQualifier;
		pcs.firePropertyChange(event);
	}

	// Intentionally empty: the root keeps no name, and the call is ignored, unlike setType, which
	// throws.
	public void setName(String newName){
		//Nothing to do here
	}

	// Ignored as well; the root is never stored in the remote index cache under its own index.
	public void setRemoteIndex(int remoteIndex){
		//Nothing to do here
	}

	@Override
	public void setNodeFullyQualifiedName(String nodeFullyQualifiedName) {
		this.nodeFullyQualifiedName = nodeFullyQualifiedName;
	}

	/**
	 * Set if the device is disconnected, and fire the appropriate events.
	 *
	 * @param newValue
	 *            true if the device is disconnected.
     */
	public void setDeviceDisconnected(boolean newValue) {
		// The booleans are boxed, so setting the same value twice fires no second event.
		final PropertyChangeEvent event = new PropertyChangeEvent(this,
				"deviceDisconnected", this.deviceDisconnected, newValue);
		this.deviceDisconnected = newValue;
		pcs.firePropertyChange(event);
	}

	/**
	 * Is this device disconnected?
	 *
	 * @return true if the device is disconnected
     */
	@XmlTransient
	public boolean getDeviceDisconnected() { return this.deviceDisconnected; }
}
