/*
 * Elaborated type specifier node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.c.ICASTElaboratedTypeSpecifier;

public interface IASTXltpElaboratedTypeSpecifier extends IASTXltpAnnotationCommon, 
		ICASTElaboratedTypeSpecifier {

}
