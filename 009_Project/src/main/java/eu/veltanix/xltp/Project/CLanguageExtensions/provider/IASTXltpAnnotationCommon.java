package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;

public interface IASTXltpAnnotationCommon {
	/**
	 * Returns an array of annotations for this node
	 */
	public IASTXltpAnnotation[] getXltpAnnotations();
	
	/**
	 * Returns the AnnotationList or containing annotations for this node
	 */
	public IASTXltpAnnotationList getXltpAnnotationList();
	
	/**
	 * Adds one annotationList containing at least one or more annotations 
	 */
	public void addXltpAnnotationList(IASTXltpAnnotationList newList);
	
	/**
	 * Modifies the annotationList for this node
	 */
	public void setXltpAnnotationList(IASTXltpAnnotationList newList);
	
	boolean accept(ASTVisitor action);
}
