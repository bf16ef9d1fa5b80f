/*
 * Declarator node type that joins the Xltp annotation interface, the CDT declarator and
 * ambiguity-parent child replacement.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.IASTAmbiguityParent;

public interface IASTXltpDeclarator extends IASTXltpAnnotationCommon, 
		IASTDeclarator, IASTAmbiguityParent {

}
