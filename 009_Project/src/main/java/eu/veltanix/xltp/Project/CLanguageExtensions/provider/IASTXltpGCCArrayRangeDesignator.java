/*
 * GCC array range designator node type that also carries the common Xltp annotation interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.gnu.c.IGCCASTArrayRangeDesignator;

public interface IASTXltpGCCArrayRangeDesignator extends IASTXltpAnnotationCommon, 
		IGCCASTArrayRangeDesignator {

}
