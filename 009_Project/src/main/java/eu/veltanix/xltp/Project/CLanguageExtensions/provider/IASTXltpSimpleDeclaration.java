/*
 * Simple declaration node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

public interface IASTXltpSimpleDeclaration extends IASTXltpAnnotationCommon, 
		IASTSimpleDeclaration {

}
