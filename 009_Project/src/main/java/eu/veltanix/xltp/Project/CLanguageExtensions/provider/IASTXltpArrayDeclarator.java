/*
 * Array declarator node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;

public interface IASTXltpArrayDeclarator extends IASTXltpAnnotationCommon, 
		IASTArrayDeclarator {

}
