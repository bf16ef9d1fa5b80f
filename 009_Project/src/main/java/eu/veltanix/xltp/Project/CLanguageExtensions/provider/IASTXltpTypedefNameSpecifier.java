/*
 * Typedef name specifier node type with Xltp annotations that also acts as a completion context
 * for name lookups.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.IASTCompletionContext;
import org.eclipse.cdt.core.dom.ast.c.ICASTTypedefNameSpecifier;

public interface IASTXltpTypedefNameSpecifier extends IASTXltpAnnotationCommon, 
		ICASTTypedefNameSpecifier, IASTCompletionContext {

}
