/*
 * Parameter table visitor whose result is a single annotation event.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableVisitors;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;

public interface IXltpXmlEventVisitor
	extends IXltpXmlBaseVisitor {
	public IXmlAnnotationsEvent getVisitResult();
}
