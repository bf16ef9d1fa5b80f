package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTNodeProperty;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface IASTXltpAnnotationList extends IASTNode {

	ASTNodeProperty ANNOTATIONLIST_NAME = 
		new ASTNodeProperty("IASTXltpAnnotationList.ANNOTATION");

	/**
	 * Node property for the argument clause of an annotation.
	 */
	ASTNodeProperty XLTP_ANNOTLIST_ARGUMENT_CLAUSE = new ASTNodeProperty(
	"IASTXltpAnnotation.ARGUMENT_CLAUSE - IASTToken, argument clause for IASTXltpAnnotation");
	
	/**
	 * Gets all Annotations from the annotation List
	 * @return IASTXltpAnnotation[] as an array of IASTNodes
	 */
	IASTXltpAnnotation[] getXltpAnnotations();

	/**
	 * Adds an annotation to the list
	 * @param anXltpAnnotation
	 */
	void addXltpAnnotation(IASTXltpAnnotation anXltpAnnotation);

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.core.dom.ast.IASTNode#accept(org.eclipse.cdt.core.dom.ast.ASTVisitor)
	 */
	boolean accept(ASTVisitor action);
	
	ASTXltpAnnotationList copy();
	
	ASTXltpAnnotationList copy(CopyStyle style);
	
	void addXltpAnnotationList(IASTXltpAnnotationList newList);
}
