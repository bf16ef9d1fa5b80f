/*
 * Annotated enumeration specifier node type holding a name and enumerators, which are added one at
 * a time and read back as an array.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTNodeProperty;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface IASTXltpEnumerationSpecifier extends IASTXltpAnnotationCommon, 
	IASTDeclSpecifier, IASTNameOwner, IASTNode{
	
	/**
	 * Properties tag a child's role in its parent: this one marks the name, and ENUMERATOR marks
	 * each nested enumerator.
	 */
	ASTNodeProperty ENUMERATION_NAME = new ASTNodeProperty(
			"IASTXltpEnumerationSpecifier.ENUMERATION_NAME - IASTName for IASTXltpEnumerationSpecifier");

	ASTNodeProperty ENUMERATOR = new ASTNodeProperty(
			"IASTXltpEnumerationSpecifier.ENUMERATOR - nested IASTXltpEnumerator for IASTXltpEnumerationSpecifier");
	
	void addEnumerator(IASTXltpEnumerator enumerator);
	
	IASTXltpEnumerator[] getEnumerators();
	
	void setName(IASTName name);
	
	IASTName getName();
	
	/**
	 * Both copy methods return the concrete ASTXltpEnumerationSpecifier rather than this
	 * interface.
	 */
	ASTXltpEnumerationSpecifier copy();
	
	ASTXltpEnumerationSpecifier copy(CopyStyle style);

}
