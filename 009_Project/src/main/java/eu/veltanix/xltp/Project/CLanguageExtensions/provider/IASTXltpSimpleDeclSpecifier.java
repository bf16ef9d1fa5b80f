/*
 * Simple declaration specifier node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.c.ICASTSimpleDeclSpecifier;

public interface IASTXltpSimpleDeclSpecifier extends IASTXltpAnnotationCommon, 
		ICASTSimpleDeclSpecifier {

}
