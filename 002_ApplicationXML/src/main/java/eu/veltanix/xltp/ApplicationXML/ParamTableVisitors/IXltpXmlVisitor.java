/*
 * Parameter table visitor that yields one node as its result and also a list of selected nodes.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableVisitors;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;

import java.util.List;

public interface IXltpXmlVisitor
	extends IXltpXmlBaseVisitor {
	public IXmlCommonInterface getVisitResult();
	public List<IXmlCommonInterface> getSelectedNodes();
	/**
	 * Sets the value later returned by getVisitResult directly instead of by visiting nodes.
	 */
	public void forceVisitorResult(IXmlCommonInterface visitResult);
}
