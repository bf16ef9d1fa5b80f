/*
 * Models one variable or structure node of a parameter table for JAXB binding through EclipseLink
 * MOXy, where only the annotated getters are mapped and two named object graphs choose which of
 * them are written. Nodes form a tree through definedVariables; getDefinedVariables returns that
 * list sorted, or a filtered copy when one of the three filter flags is on. Each setter captures
 * the old value, stores the new one and fires a PropertyChangeEvent through the inherited pcs
 * support. The setters for the notes and the child list also move this node's listeners onto the
 * new sub-nodes, so a listener on this node hears changes below it too.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlBaseVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlParamTablePropertyChange;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;

/**
 * propOrder fixes the order of elements in written XML, and unmarshalling creates instances
 * through ObjectFactory.createIXmlVariableDefinition instead of the constructor.
 */
@XmlType(name = "definedVariable", propOrder = { "xltpUID", "xltpQualifier", "varName", "varType", "currentValue",
			"setupValue", "arrayIndex", "arraySize", "xltpNote", "xltpCANOpenNote", "definedVariables", "remoteIndex" }, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlVariableDefinition")

@XmlNamedObjectGraphs({ 
	// The definition graph carries structure and annotations but neither setup nor current value.
	// The save-to-file graph below adds setupValue and drops the qualifier, current value and
	// CANOpen note, and it applies itself again to xltpNote and to the children.
	@XmlNamedObjectGraph(name = "ParamTableDefinitionGraph", attributeNodes = { 
		@XmlNamedAttributeNode("xltpUID"),
		@XmlNamedAttributeNode("xltpQualifier"), 
		@XmlNamedAttributeNode("varName"),
		@XmlNamedAttributeNode("varType"), 
		@XmlNamedAttributeNode("remoteIndex"), 
		@XmlNamedAttributeNode("arrayIndex"),
		@XmlNamedAttributeNode("arraySize"), 
		@XmlNamedAttributeNode("xltpNote"),
		@XmlNamedAttributeNode("xltpCANOpenNote"),
		@XmlNamedAttributeNode(value = "definedVariables", subgraph = "ParamTableDefinitionGraph")
	}),
	@XmlNamedObjectGraph(name = "ParamTableSaveToFileGraph", attributeNodes = { 
			@XmlNamedAttributeNode("xltpUID"),
			@XmlNamedAttributeNode("varName"), 
			@XmlNamedAttributeNode("varType"), 
			@XmlNamedAttributeNode("setupValue"), 
			@XmlNamedAttributeNode("remoteIndex"),
			@XmlNamedAttributeNode("arrayIndex"), 
			@XmlNamedAttributeNode("arraySize"),
			@XmlNamedAttributeNode(value = "xltpNote", subgraph = "ParamTableSaveToFileGraph"), 
			@XmlNamedAttributeNode(value = "definedVariables", subgraph = "ParamTableSaveToFileGraph")
	})	
})
@XmlAccessorType(XmlAccessType.NONE)
public class XmlVariableDefinition extends XmlAbstractItem implements IXmlASTVariableDefinition {
	
	// XML special data
	private boolean filterParams;
	private boolean filterAccessibleVariables;
	private boolean filterCInitFileAccessibleVariables;
	
	// initialization
	public XmlVariableDefinition() {
		// All filters start off, so a fresh node marshals its full, sorted child list; the flags
		// are not mapped because the access type is NONE.
		this.filterParams = false;
		this.filterAccessibleVariables = false;
		this.filterCInitFileAccessibleVariables = false;
	}
	
	// XML data fields
	private String setupValue;
	// Compared by content in setCurrentValue, not by reference.
	private byte[] currentValue;
	
	// parent properties
	private EAccessMode parentAccessMode;

	// specialization data fields
	private List<IXmlVariableDefinition> definedVariables = new ArrayList<>();

	// getters
		
	@XmlTransient
	@Override
	public String getNodeNameIdentifier() {
		// Type and full name joined by a colon, e.g. type uint16 and full name motor.speed give
		// uint16:motor.speed.
		String nodeName = new StringBuilder()
			.append(this.getType())
			.append(":")
			.append(this.getFullName())
			.toString();
		
		return nodeName;
	}	
	
	@Override
	@XmlElement
	public int getRemoteIndex() {
		return this.remoteIndex;
	}
	
	@Override
	@XmlElement
	public String getVarName() {
		return this.name;
	}
	
	@Override
	@XmlElement
	public String getVarType() {
		return this.type;
	}
	
	// HexBinaryAdapter writes the bytes as hexadecimal text, e.g. the bytes 0x0A and 0xFF become
	// 0AFF.
	@XmlElement(name = "currentValue")
	@XmlJavaTypeAdapter(HexBinaryAdapter.class)
	public byte[] getCurrentValue() {
		return this.currentValue;
	}
	
	@Override
	@XmlElementWrapper(name="definedVariables")
	@XmlElement(name="definedVariable", type=XmlVariableDefinition.class)
	public List<IXmlVariableDefinition> getDefinedVariables() {
		List<IXmlVariableDefinition> result = null;
		// With any filter on, a new list is built and the stored children stay untouched. Items
		// with a remoteIndex of zero or more count as variables and are tested against their note;
		// the rest count as structure nodes.
		if (this.filterParams == true || this.filterAccessibleVariables == true || this.filterCInitFileAccessibleVariables == true) {
			// build the result list
			result = new ArrayList<>();
			if (this.definedVariables.size() > 0) {
				for (IXmlVariableDefinition item : this.definedVariables) {
					if (item.getRemoteIndex() >= 0) {
						IXmlAnnotationsBase annotations = item.getXltpNote();
						
						// A variable is kept only if it has a note and one of these holds: the
						// Param filter is on and its mode is Param; an accessible or C init filter
						// is on and it has any mode; or the C init filter is on and it has a
						// default value. Example: with only filterParams on, remoteIndex 4 with
						// mode Param is kept, while remoteIndex 3 with no note is dropped.
						if (
								(annotations != null && this.filterParams == true && annotations.getAccessMode() == EAccessMode.Param) ||
								(annotations != null && this.filterAccessibleVariables == true && annotations.getAccessMode() != null) ||
								(annotations != null && this.filterCInitFileAccessibleVariables == true && annotations.getAccessMode() != null) ||
								(annotations != null && this.filterCInitFileAccessibleVariables == true && annotations.getDefaultValue() != null)
						) {
							result.add(item);
						}
					} else {
						// keep structure nodes that still contain variables
						if (item.getDefinedVariables().size() > 0) {
							// A structure node is kept only while its own getDefinedVariables,
							// which applies that child's own filter flags, is non-empty.
							result.add(item);
						}
					}
				}	
			}
			
			// set to null if size is 0
			if (result.size() == 0) {
				// Returning null instead of an empty list makes JAXB leave out the
				// definedVariables wrapper element.
				result = null;
			}
		} else {
			// Unfiltered, the stored list itself is sorted in place with the inherited comparator
			// compa and returned, so callers share the ordered list.
			this.definedVariables.sort(compa);
			result = this.definedVariables;
		}

		return result;
	}
	
	@XmlElement(name = "setupValue")
	public String getSetupValue() {
		return this.setupValue;
	}

	@Override
	public EAccessMode getParentAccessMode() {
		return this.parentAccessMode;
	}
	
	@Override
	public EAccessMode getVariableAccessMode() { 
		// A parent's access mode wins over this variable's own note. With no parent mode the
		// note's mode is used, and the result is null when there is no note either.
		EAccessMode result = this.parentAccessMode;
		
		if (result == null) {
			IXmlAnnotationsBase notes = this.getXltpNote();
			if (notes != null) {
				result = notes.getAccessMode();
			}
		}
		
		return result;
	}
	
	@Override
	@XmlElement
	public int getArraySize() {
		return this.arraySize;
	}
	
	@Override
	@XmlElement(name = "arrayIndex")
	public int getArrayIndex() {
		return this.arrayIndex;
	}
	
	@Override
	public void accept(IXltpXmlBaseVisitor visitor) {
		// The cast makes overload resolution pick the visitor's IXmlVariableDefinition overload.
		visitor.visit((IXmlVariableDefinition) this);
	}
	
	@Override
	public void enableParamFilter() {
		this.filterParams = true;
	}
	
	@Override
	public void disableParamFilter() {
		this.filterParams = false;
	}
	
	@Override
	public void enableAccessibleVariableFilter() {
		this.filterAccessibleVariables = true;
	}
	
	@Override
	public void disableAccessibleVariableFilter() {
		this.filterAccessibleVariables = false;
	}
	
	@Override
	public void enableCInitFileVariableFilter() {
		this.filterCInitFileAccessibleVariables = true;
	}
	
	@Override
	public void disableCInitFileVariableFilter() {
		this.filterCInitFileAccessibleVariables = false;
	}
	
	@Override
	@XmlID
	@XmlElement(name = "xltpUID")
	public String getXltpUID() {
		return this.xltpUID;
	}
	
	@Override
	@XmlElement(name = "xltpQualifier")
	public String getXltpQualifier() {
		return this.xltpQualifier;
	}
	
	@Override
	@XmlTransient
	@XmlElement(name = "sourceFile")
	public String getSourceFile() {
		return this.sourceFile;
	}
	
	@Override
	@XmlElement(name="xltpNote", type=XmlAnnotationsBase.class)
	public IXmlAnnotationsBase getXltpNote() {
		return xltpNote;
	}
	
	@Override
	@XmlElement(name="xltpCANOpenNote", type=XmlAnnotationsCANOpen.class)
	public IXmlAnnotationsCANOpen getXltpCANOpenNote() {
		return this.xltpCANOpenNote;
	}
	
	// setters
	
	public void setXltpUIDSetup(String value) {
		
	}
	
	public void setXltpUIDCurrent(String value) {
		
	}

	@Override
	public void setParentAccessMode(EAccessMode parentAccessMode) {
		this.parentAccessMode = parentAccessMode;
	}

	@Override
	public void setSourceFile(String newFile) {
		this.sourceFile = newFile;
	}

	@Override
	public void setRemoteIndex(int remoteIndex) {
		// The event is built before the assignment so it carries the old value; firePropertyChange
		// drops it when old and new are equal.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "remoteIndex", this.remoteIndex, remoteIndex);
		
		this.remoteIndex = remoteIndex;
		
		pcs.firePropertyChange(event);
	}

	public void setVarName(String name) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "varName", this.name, name);
		
		this.name = name;
		
		pcs.firePropertyChange(event);
	}

	public void setVarType(String type) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "varType", this.type, type);
		
		this.type = type;
		
		pcs.firePropertyChange(event);
	}
	
	@Override
	public void setArrayIndex(int arrayIndex) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "arrayIndex", this.arrayIndex, arrayIndex);
		
		this.arrayIndex = arrayIndex;
		
		pcs.firePropertyChange(event);
	}
	
	@Override
	public void setArraySize(int arraySize) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "arraySize", this.arraySize, arraySize);
		
		this.arraySize = arraySize;
		
		pcs.firePropertyChange(event);
	}
	
	@Override
	public void setXltpUID(String xltpUID) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "xltpUID", this.xltpUID, xltpUID);
		
		this.xltpUID = xltpUID;
		
		pcs.firePropertyChange(event);
	}
	
	@Override
	public void setXltpQualifier(String xltpQualifier) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "xltpQualifier", this.xltpQualifier, xltpQualifier);
		
		this.xltpQualifier = xltpQualifier;
		
		pcs.firePropertyChange(event);
	}
	
	
	public void setCurrentValue(byte[] currentValue) {
		// Arrays are compared by content because PropertyChangeSupport compares old and new with
		// equals, which is identity for byte arrays; without this check, a new array holding the
		// same bytes would still fire.
		if (Arrays.equals(this.currentValue, currentValue) == false) {
			PropertyChangeEvent event = new PropertyChangeEvent(this, "currentValue", this.currentValue, currentValue);
			
			this.currentValue = currentValue;
			
			pcs.firePropertyChange(event);
		}
	}

	public void setSetupValue(String setupValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "setupValue", this.setupValue, setupValue);
		
		this.setupValue = setupValue;
		
		pcs.firePropertyChange(event);
	}

	@Override
	public void setXltpNote(IXmlAnnotationsBase xltpNote) {
		// attach listeners to the new sub-nodes
		for (PropertyChangeListener listener : this.pcs.getPropertyChangeListeners()) {
			// Each listener on this node is taken off the old note, if there is one, and put on
			// the new one. The new note must implement IXmlParamTablePropertyChange or the cast
			// throws; with no listeners nothing is cast.
			if (this.xltpNote != null) {
				((IXmlParamTablePropertyChange) this.xltpNote).removePropertyChangeListener(listener);
			}
			
			((IXmlParamTablePropertyChange) xltpNote).addPropertyChangeListener(listener);
		}
		
		// set the new node
		PropertyChangeEvent event = new PropertyChangeEvent(this, "xltpNote", this.xltpNote, xltpNote);
		
		this.xltpNote = xltpNote;
		
		pcs.firePropertyChange(event);
	}

	@Override
	public void setXltpCANOpenNote(IXmlAnnotationsCANOpen xltpCANOpenNote) {
		// attach listeners to the new sub-nodes
		for (PropertyChangeListener listener : this.pcs.getPropertyChangeListeners()) {
			// Same listener move as in setXltpNote, for the CANOpen note.
			if (this.xltpCANOpenNote != null) {
				((IXmlParamTablePropertyChange) this.xltpCANOpenNote).removePropertyChangeListener(listener);
			}
			
			((IXmlParamTablePropertyChange) xltpCANOpenNote).addPropertyChangeListener(listener);
		}
		
		// set the new node
		PropertyChangeEvent event = new PropertyChangeEvent(this, "xltpCANOpenNote", this.xltpCANOpenNote, xltpCANOpenNote);
		
		this.xltpCANOpenNote = xltpCANOpenNote;
		
		pcs.firePropertyChange(event);		
	}

	public void setDefinedVariables(List<IXmlVariableDefinition> definedVariables) {
		// move listeners from old nodes to new nodes
		for (PropertyChangeListener listener : this.pcs.getPropertyChangeListeners()) {
			// unregister variables
			for (IXmlVariableDefinition item : this.definedVariables) {
				((IXmlParamTablePropertyChange) item).removePropertyChangeListener(listener);
			}
			
			// register new variables
			for (IXmlVariableDefinition item : definedVariables) {
				((IXmlParamTablePropertyChange) item).addPropertyChangeListener(listener);
			}
		}

		// set the new node
		PropertyChangeEvent event = new PropertyChangeEvent(this, "definedVariables", this.definedVariables, definedVariables);
		
		// The list is stored as given, so later changes the caller makes to it change this node's
		// children, and children added that way get no listeners.
		this.definedVariables = definedVariables;
		
		pcs.firePropertyChange(event);
	}

	@Override
	public void setName(String newName) {
		// Goes through setVarName, so renaming by the generic name also fires a varName event.
		this.setVarName(newName);		
	}
	
	@Override
	public void setType(String newType) {
		this.setVarType(newType);
	}
	@Override
	public void setNodeFullyQualifiedName(String nodeFullyQualifiedName) {
		// Fires under the name nodeFullyQualifiedName, so listeners can tell it apart from the
		// varName event.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "nodeFullyQualifiedName", this.nodeFullyQualifiedName, nodeFullyQualifiedName);
		
		this.nodeFullyQualifiedName = nodeFullyQualifiedName;
		
		pcs.firePropertyChange(event);		
	}
}
