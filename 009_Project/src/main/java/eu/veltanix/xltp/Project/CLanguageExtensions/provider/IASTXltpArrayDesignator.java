/*
 * Array designator node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.c.ICASTArrayDesignator;

public interface IASTXltpArrayDesignator extends IASTXltpAnnotationCommon, 
		ICASTArrayDesignator {

}
