/*
 * Array modifier node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.c.ICASTArrayModifier;

public interface IASTXltpArrayModifier extends IASTXltpAnnotationCommon, 
		ICASTArrayModifier {

}
