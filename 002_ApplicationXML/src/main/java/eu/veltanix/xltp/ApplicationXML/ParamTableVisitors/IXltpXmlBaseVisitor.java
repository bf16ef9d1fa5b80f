/*
 * Base visitor over parameter table nodes, with one visit overload per node type plus getters for
 * the search mode and key.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableVisitors;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

public interface IXltpXmlBaseVisitor {
	/**
	 * The overload that runs is picked from the argument's compile-time type, so a node must be
	 * passed as one of these four interfaces.
	 */
	public void visit(IXmlEnumItem node);
	public void visit(IXmlEnumDefinition node);
	public void visit(IXmlVariableDefinition node);
	public void visit(IXmlRootNode node);	
	public EXltpXmlVisitorModes getSearchMode();
	/**
	 * Returned as Object because keys can be Strings or ints, depending on the service method that
	 * built the visitor.
	 */
	public Object getSearchKey();
}
