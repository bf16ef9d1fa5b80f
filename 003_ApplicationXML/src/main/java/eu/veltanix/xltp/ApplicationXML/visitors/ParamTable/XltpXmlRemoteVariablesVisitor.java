package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.List;

/**
 * 
 * This visitor is looking for all "Remotely" reachable variables on this board.
 * It scans through the tree structure and collects variables with attached remote index.
 */

public class XltpXmlRemoteVariablesVisitor extends XltpXmlAbstractVisitor implements IXltpXmlVisitor {
	/**
	 * Constructs the visitor.
	 */
	public XltpXmlRemoteVariablesVisitor() {
		super();
		// set search mode variable
		this.searchMode = EXltpXmlVisitorModes.mode_FindRemoteVars;
	}
	
	/**
	 * Returns first possible remote variable.
	 */
	
	public IXmlCommonInterface getVisitResult() {
		if (this.visitResults.isEmpty()) {
			return null;
		}
		// The first result is the first remote variable met in depth-first order.
		return this.visitResults.get(0);
	}
	
	/**
	 * Returns whole list of possible remote variables.
	 */
	
	public List<IXmlCommonInterface> getSelectedNodes(){
		// This is the visitor's own list, so caller changes show up in later results.
		return this.visitResults;
	}
	
	/**
	 * EnumItems cannot be in a possible number range
	 */
	
	public void visit(IXmlEnumItem node) {
		return;
	}
	
	/**
	 * EnumDefs cannot be in a possible number range
	 */

	public void visit(IXmlEnumDefinition node) {
		return;
	}
	
	/**
	 * Collects the variable if it has a remote index, otherwise searches its children.
	 * @param node
	 */
	
	public void visit(IXmlVariableDefinition node) {
		// A remote index of zero or more marks the variable as remote; it is collected and its
		// children are skipped, so remote variables nested inside it are never returned.
		if(node.getRemoteIndex() >= 0){
			this.visitResults.add(node);
		} else {
			List<IXmlVariableDefinition> children = node.getDefinedVariables();
			if (children != null) {
				for (IXmlVariableDefinition child : children) {
					child.accept(this);
				}
			}
		}
	}
	
	/**
	 * Handles RootNode.
	 */

	public void visit(IXmlRootNode node) {
		List<IXmlVariableDefinition> children = node.getDefinedVariables();
		// A null child list counts as empty.
		if (children != null) {
			for (IXmlVariableDefinition child : children) {
				child.accept(this);
			}
		}
	}
	
	/**
	 * Stores novel result, which was forced from elsewhere to this visitor.
	 */

	@Override
	public void forceVisitorResult(IXmlCommonInterface node) {
		// Added without a remote index check, even if already listed.
		this.visitResults.add(node);
	}
}
