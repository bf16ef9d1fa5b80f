/*
 * Looks up an event annotation by name. Visiting the root node scans its event list and keeps the
 * last entry whose name equals eventName. Visits to enums, enum items and variables return at
 * once, so only a root visit can set the result; otherwise getVisitResult stays null.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlEventVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.List;

public class XltpXmlEventVisitor implements IXltpXmlEventVisitor {
	
	private IXmlAnnotationsEvent result;
	private String eventName;
	
	public XltpXmlEventVisitor(String name) {
		super();
		this.eventName = name;
	}
	public void visit(IXmlRootNode node) {
		List<IXmlAnnotationsEvent> events = node.getXltpEvents();
		for (IXmlAnnotationsEvent item : events) {
			// Calls equals on eventName, so a null name given to the constructor throws
			// NullPointerException once the list has an event; an event with a null name simply
			// does not match.
			if (this.eventName.equals(item.getEventName())){
				this.result = item;
			}
		}
	}
	
	public void visit(IXmlEnumItem node) {
		return;
	}

	public void visit(IXmlEnumDefinition node) {
		return;
	}

	public void visit(IXmlVariableDefinition node) {
		return;
	}

	public IXmlAnnotationsEvent getVisitResult() {
		return this.result;
	}
	
	public EXltpXmlVisitorModes getSearchMode(){
		return EXltpXmlVisitorModes.mode_FindEvent;
	}
	public Object getSearchKey(){
		return null;
	}
}
