package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.List;

/**
 * This visitor will scan through whole XML and find all nodes that are marked
 * as mappable.
 */

public class XltpXmlCANMappableVisitor extends XltpXmlAbstractVisitor implements IXltpXmlVisitor {

	/**
	 * Construct the visitor
	 */

	public XltpXmlCANMappableVisitor() {
		super();
		// set search mode variable
		this.searchMode = EXltpXmlVisitorModes.mode_CANMappable;
	}

	/**
	 * It operates on enum items
	 */
	public void visit(IXmlEnumItem node) {
		// remote variables can't be inside an enum
	}

	/**
	 * It operates on enums
	 */
	public void visit(IXmlEnumDefinition node) {
		// remote variables can't be inside an enum
	}

	/**
	 * It operates on variable definition
	 */
	public void visit(IXmlVariableDefinition node) {
		// If remote index is >= 0 than we have a node that belongs on the bus
		if (node.getRemoteIndex() >= 0) {
			IXmlAnnotationsCANOpen CANOpenNote = node.getXltpCANOpenNote();
			if (CANOpenNote != null) {
				if (CANOpenNote.getMappable() == true) {
					visitResults.add(node);
				}
			}
		} else {
			// If remote index is < 0 then the node is not on the bus and it does
			// not have a fixed offset in the speced TP component structure
			List<IXmlVariableDefinition> children = node.getDefinedVariables();
			if (children != null) {
				for (IXmlVariableDefinition child : children) {
					child.accept(this);
				}
			}
		}
	}

	/**
	 * It operates on RootNode.
	 */
	public void visit(IXmlRootNode node) {
		List<IXmlVariableDefinition> children = node.getDefinedVariables();
		if (children != null) {
			for (IXmlVariableDefinition child : children) {
				child.accept(this);
			}
		}
	}

	/**
	 * Not used by this visitor, always returns null.
	 */
	public IXmlCommonInterface getVisitResult() {
		return null;
	}

	@Override
	public List<IXmlCommonInterface> getSelectedNodes() {
		return this.visitResults;
	}

	@Override
	public void forceVisitorResult(IXmlCommonInterface node) {
	}
}
