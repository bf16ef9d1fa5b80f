/*
 * Binds one event entry of a parameter table to XML and answers keyword queries about a single
 * event-declaring macro. Only annotated getters are mapped, in the element order fixed by
 * propOrder, and instances come from the object factory. Of the three named graphs, two write
 * every property except the parameter list, and the third writes the parameter list but drops the
 * active flag. Each setter records the old value, stores the new one and then fires a change event
 * through the inherited pcs, and setEventParams also moves registered listeners onto the new
 * parameter items.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlParamTablePropertyChange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;

/**
 * propOrder names must match the bean properties derived from the annotated getters (active comes
 * from getActive), so renaming a getter means renaming its entry here and in the graphs below.
 */
@XmlType(name="xltpEvent", propOrder = { "eventName", "eventIndex", "eventSeverity", "eventTag", "eventDescription",
		"eventParams", "active" }, factoryClass=ObjectFactory.class, factoryMethod="createIXmlAnnotationEvent")
@XmlNamedObjectGraphs({
		// A marshaller picks one of these graphs by name, and a property absent from that graph's
		// attribute nodes is left out of that output even though it stays mapped.
		@XmlNamedObjectGraph(
				name="ParamTableDefinitionGraph",
				attributeNodes={@XmlNamedAttributeNode("eventName"),
								@XmlNamedAttributeNode("eventIndex"),
								@XmlNamedAttributeNode("eventSeverity"),
								@XmlNamedAttributeNode("eventDescription"),
								@XmlNamedAttributeNode("eventTag"),
								@XmlNamedAttributeNode("active")
						},
				subclassSubgraphs={})	,
		@XmlNamedObjectGraph(
				name="ParamTableSaveToFileGraph",
				attributeNodes={@XmlNamedAttributeNode("eventName"),
								@XmlNamedAttributeNode("eventIndex"),
								@XmlNamedAttributeNode("eventSeverity"),
								@XmlNamedAttributeNode("eventDescription"),
								@XmlNamedAttributeNode("eventTag"),
								@XmlNamedAttributeNode("active")
						},
				subclassSubgraphs={})	,
		@XmlNamedObjectGraph(
				name="CFileParamTableDefinitionGraph",
				attributeNodes={@XmlNamedAttributeNode("eventName"),
								@XmlNamedAttributeNode("eventIndex"),
								@XmlNamedAttributeNode("eventSeverity"),
								@XmlNamedAttributeNode("eventDescription"),
								@XmlNamedAttributeNode("eventTag"),
								@XmlNamedAttributeNode("eventParams")
						},
				subclassSubgraphs={})	
		}
)


@XmlAccessorType(XmlAccessType.NONE)
public class XmlAnnotationsEvent extends XmlAnnotationAbstract implements IXmlASTAnnotationsEvent {

	// Must stay declared above the keyword lists: instance initializers run in source order, so
	// moving it below them would put null into withParamsKeywords and macroDefinitionKeywords.
	private String annotationDeclareEvent = "__XEvent";
	
	// annotationDeclareEvent is not added here, so isKeywordInSet and getKeywords answer from
	// whatever the inherited emptyList holds, not from the macro lists below.
	protected List<String>  allKeywords = emptyList; 
	protected List<String>  withParamsKeywords = Arrays.asList(annotationDeclareEvent);
	protected List<String>  inEnumBodyKeywords = emptyList; 
	protected List<String>  searchKeywords = emptyList; 
	protected List<String>  inDeclSpecKeywords = emptyList; 
	protected List<String>  inDeclaratorKeywords = emptyList; 
	protected List<String> macroDefinitionKeywords = Arrays.asList(annotationDeclareEvent); 
	
	public boolean isKeywordInSet(String keyWord) {
		return this.allKeywords.contains(keyWord);
	}
	
	public List<String> getAllKeywords() {
		return allKeywords;
	}
	public List<String> getSearchKeywords() {
		return searchKeywords;
	}

	public boolean isAnnotationAllowedInEnumBody(String keyWord) {
		return inEnumBodyKeywords.contains(keyWord);
	}

	
	public boolean isAnnotationAllowedInDeclSpecifier(String keyWord) {
		return inDeclSpecKeywords.contains(keyWord);
	}

	public boolean isAnnotationAllowedInDeclarator(String keyWord) {
		return inDeclaratorKeywords.contains(keyWord);
	}
	
	public boolean isAnnotationWithParams(String keyWord) {
		return withParamsKeywords.contains(keyWord);
	}
	
	public List<String> getMacroDefinitionKeywords() {
		return macroDefinitionKeywords;
	}

	
	public void setAnnotation(String noteName, String value) {
		
	}

	
	// Delegates to getAllKeywords, so a subclass overriding that getter changes both results.
	public Collection<? extends String> getKeywords() {
		return this.getAllKeywords();
	}

	
	private String eventName;
	private String eventSeverity;
	
	// Binding follows this getter even though the field is declared further down; being an int,
	// the index has no null state and marshals as 0 until set.
	@XmlElement
	public int getEventIndex() {
		return eventIndex;
	}

	private List<IXmlEventParamReference>	eventParams = new ArrayList<IXmlEventParamReference>();
	private String eventDescription;
	private String eventTag;
	private int		eventIndex;
	private boolean active;
	

	
	@Override
	@XmlElement
	public String getEventName() {
		return eventName;
	}

	@XmlElement
	public String getEventSeverity() {
		return eventSeverity;
	}
	
	@XmlElement
	public String getEventDescription() {
		return eventDescription;
	}

	// The wrapper writes one eventParams element with a param child per item, and unmarshalling
	// creates each child as XmlEventParamReference.
	@Override
	@XmlElementWrapper(name="eventParams")
	@XmlElement(name="param",type=XmlEventParamReference.class)
	public List<IXmlEventParamReference> getEventParams() {
		return eventParams;
	}

	
	// Returns the hint only for an exact, case-sensitive match on the macro name and null for
	// anything else; a null argument throws NullPointerException because equals is called on it.
	public String getMacroDefinitionArguments(String macro) {
		String result = null;
		if (macro.equals(this.annotationDeclareEvent)) {
			result = "name, ...";
		}
		return result;
	}

	
	// Same lookup as getMacroDefinitionArguments: only the declared macro name yields an
	// expansion, and any other name gives null.
	public String getMacroExpansion(String macro) {
		String result = null;
		if (macro.equals(this.annotationDeclareEvent)) {
			result = "extern const uint16_t name";
		}
		return result;
	}


	// Only name, severity and description count, so an entry holding just a tag, parameters, a
	// non-zero index or active=true still reports empty. Example: name null, severity "x" gives
	// true.
	public boolean isNotEmpty() {
		boolean result = this.eventName != null;
		result |= (this.eventSeverity != null);
		result |= (this.eventDescription != null);
		return result; 
	}
			
	
	public List<Set<String>> getExcludingSets() {
		return null;
	}

	@XmlElement(name = "eventTag")
	public String getEventTag() {
		return eventTag;
	}

	// Named getActive rather than isActive, which still yields the bean property active that
	// propOrder and the graphs refer to.
	@XmlElement
	public boolean getActive() {
		return active;
	}

	@Override
	public void setEventIndex( int eventIndex) {
		// The event is built before the assignment so that it carries the previous value; both
		// ints are boxed for it.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "eventIndex", this.eventIndex, eventIndex);
		this.eventIndex = eventIndex;
		pcs.firePropertyChange(event);
	}
	
	
	public void setEventName(String eventName) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "eventName", this.eventName, eventName);
		this.eventName = eventName;
		pcs.firePropertyChange(event);
	}

	
	public void setEventSeverity(String eventSeverity) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "eventSeverity", this.eventSeverity, eventSeverity);
		this.eventSeverity = eventSeverity;
		pcs.firePropertyChange(event);
		
	}
	public void setEventDescription(String eventDescription) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "eventDescription", this.eventDescription, eventDescription);
		this.eventDescription = eventDescription;
		pcs.firePropertyChange(event);
	}	


	
	public void setEventParams(List<IXmlEventParamReference> eventVariables) {
		// move every registered listener from the old params to the new ones
		for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
			// Each item is cast to IXmlParamTablePropertyChange, so an element that does not
			// implement it raises ClassCastException. With no listeners registered neither list is
			// touched, so a null argument only fails here when listeners exist.
			for (IXmlEventParamReference item :this.eventParams) {
				((IXmlParamTablePropertyChange)item).removePropertyChangeListener(listener);
			}
			for (IXmlEventParamReference item :eventVariables) {
				((IXmlParamTablePropertyChange)item).addPropertyChangeListener(listener);
			}
		}
		PropertyChangeEvent event = new PropertyChangeEvent(this, "eventParams", this.eventParams, eventVariables);
		// The caller's list becomes the stored list itself, and later edits made directly to it
		// fire no event from this object.
		this.eventParams = eventVariables;
		pcs.firePropertyChange(event);
	}

	public void setEventTag(String customTag) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "eventTag", this.eventTag, customTag);
		this.eventTag = customTag;
		pcs.firePropertyChange(event);
	}
	
	public void setActive (boolean active) {
		// Old and new flags are boxed into the event, so listeners receive Boolean values.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "active", this.active, active);
		this.active = active;
		pcs.firePropertyChange(event);
	}

	
}
