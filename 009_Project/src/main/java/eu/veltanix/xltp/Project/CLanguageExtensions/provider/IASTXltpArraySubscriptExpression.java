/*
 * Array subscript expression node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;

public interface IASTXltpArraySubscriptExpression extends IASTXltpAnnotationCommon, 
		IASTArraySubscriptExpression {

}
