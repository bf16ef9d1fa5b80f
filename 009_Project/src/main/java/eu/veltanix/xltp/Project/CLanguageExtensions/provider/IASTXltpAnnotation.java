package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTNodeProperty;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTToken;

public interface IASTXltpAnnotation extends IASTNode, IASTNameOwner {
	public static final IASTXltpAnnotation[] EMPTY_ATTRIBUTE_ARRAY = new IASTXltpAnnotation[0];
	ASTNodeProperty ANNOTATION_NAME = 
		new ASTNodeProperty("IASTXltpAnnotation.ANNOTATION");
	
	public void setXltpAnnotName(IASTName name);

	public IASTName getXltpAnnotName();
	
	/**
	 * This is the argument clause of the annotation, it is optional and represented as an inactive token.
	 */
	ASTNodeProperty XLTP_ANNOT_ARGUMENT_CLAUSE = new ASTNodeProperty(
	"IASTXltpAnnotation.ARGUMENT_CLAUSE - IASTToken, argument clause for IASTXltpAnnotation");

	/**
	 * This method returns the argument clause of this annotation, if no such clause is existing null will be returned.
	 * @return IASTToken the argument clause as inactive token, if none null will be returned
	 */
	public IASTToken getXltpAnnotArgumentClause();
	
	/**
	 * Modifies the argument clause of this annotation. To remove the clause just assign null
	 * @param clause the new argument clause as inactive token (remove if null)
	 */
	public void setXltpAnnotArgumentClause(IASTToken clause);
	
	public IASTXltpAnnotation copy();

	public IASTXltpAnnotation copy(CopyStyle style);
	
	@Override
	boolean accept(ASTVisitor action);
}
