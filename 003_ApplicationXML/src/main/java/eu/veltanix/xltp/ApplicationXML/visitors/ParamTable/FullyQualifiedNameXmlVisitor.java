/*
 * Finds the parameter-table node whose fully qualified name equals the search key. The visitor
 * drives the walk by calling accept on each child: the root visits its enum definitions and then
 * its variables, and each node that does not match passes the visitor on to its enum items or
 * sub-variables. A match is stored in result, which getResult and getVisitResult both return. The
 * walk does not stop at a match, so a later match replaces an earlier one.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.List;

public class FullyQualifiedNameXmlVisitor implements IXltpXmlVisitor {

	/**
	 * Stays null until a node matches and is never cleared, so if a second walk with the same
	 * instance finds nothing, the earlier match is still returned.
	 */
	private IXmlCommonInterface result;

	private String searchKey;

	public IXmlCommonInterface getResult() {
		return this.result;
	}

	public FullyQualifiedNameXmlVisitor(String searchKey) {
		this.searchKey = searchKey;
	}

	@Override
	public void visit(IXmlRootNode current) {
		// check all defined enums
		for (IXmlEnumDefinition enumItem : current.getDefinedEnums()) {
			enumItem.accept(this);
		}
		// check all defined variables
		for (IXmlVariableDefinition variableItem : current.getDefinedVariables()) {
			variableItem.accept(this);
		}
	}

	@Override
	public void visit(IXmlEnumDefinition current) {
		// Calls equals on the search key, so the comparison is case-sensitive, and a null key
		// given to the constructor throws NullPointerException at the first node.
		if (this.searchKey.equals(current.getNodeFullyQualifiedName())) {
			// The items of a matching enum definition are not visited, but the root's loops go on,
			// so another match later in the tree still overwrites this one.
			this.result = current;
		} else {
			// check all enumeration items
			for (IXmlEnumItem enumItem : current.getEnumItems()) {
				enumItem.accept(this);
			}
		}
	}

	@Override
	public void visit(IXmlVariableDefinition current) {
		if (this.searchKey.equals(current.getNodeFullyQualifiedName())) {
			this.result = current;
		} else {
			// check all defined subvariables
			for (IXmlVariableDefinition variableItem : current.getDefinedVariables()) {
				variableItem.accept(this);
			}
		}
	}

	@Override
	public void visit(IXmlEnumItem current) {
		if (this.searchKey.equals(current.getNodeFullyQualifiedName())) {
			this.result = current;
		}
	}

	@Override
	public EXltpXmlVisitorModes getSearchMode() {
		return EXltpXmlVisitorModes.mode_FindByName;
	}

	@Override
	public Object getSearchKey() {
		return null;
	}

	@Override
	public IXmlCommonInterface getVisitResult() {
		return this.result;
	}

	@Override
	public List<IXmlCommonInterface> getSelectedNodes() {
		return null;
	}

	@Override
	public void forceVisitorResult(IXmlCommonInterface node) {
	}

}
