package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTNodeProperty;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface IASTXltpEnumerator extends IASTXltpAnnotationCommon, IASTNode, IASTNameOwner {
	 /**
     * <code>EMPTY_ENUMERATOR_ARRAY</code> is a cached empty array declaration.
     */
    IASTXltpEnumerator[] EMPTY_ENUMERATOR_ARRAY = new IASTXltpEnumerator[0];
    /**
     * <code>ENUMERATOR_NAME</code> is used to store the name for an
     * enumerator. The enumerator has an IASTName property, this is the role
     * that corresponds to this property for storing the name with the
     * enumerated type.
     */
	ASTNodeProperty ENUMERATOR_NAME = 
		new ASTNodeProperty("IASTXltpEnumerator.ENUMERATOR_NAME - IASTName for IASTEnumerator");
	
	/**
     * <code>ENUMERATOR_VALUE</code> is used to store the value of the
     * enumerator. The enumerator has an IASTExpression property, this is the
     * role that corresponds to this property for storing the value with the
     * enumerator.
     */
	ASTNodeProperty ENUMERATOR_VALUE = 
		new ASTNodeProperty("IASTXltpEnumerator.ENUMERATOR_VALUE - IASTExpression (value) for IASTEnumerator");
	
	void setName(IASTName name);
	
	IASTName getName();
	
	void setValue(IASTExpression value);
	
	IASTExpression getValue();
	
	ASTXltpEnumerator copy();
	
	ASTXltpEnumerator copy(CopyStyle style);
}
