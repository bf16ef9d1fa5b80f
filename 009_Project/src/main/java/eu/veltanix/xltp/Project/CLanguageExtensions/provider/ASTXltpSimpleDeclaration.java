/*
 * Adds an Xltp annotation list to the CDT C simple declaration; the list is parented to this node
 * and deep-copied with it. accept wraps the base traversal in this order: the visitor's visit
 * callback, the annotation list, the inherited declaration children, then the leave callback.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTSimpleDeclaration;

public class ASTXltpSimpleDeclaration extends CASTSimpleDeclaration 
		implements IASTXltpSimpleDeclaration {
	/**
	 * Starts as an empty list so the getters can delegate without a null check;
	 * setXltpAnnotationList replaces it wholesale.
	 */
	private IASTXltpAnnotationList xltpAnnotations = new ASTXltpAnnotationList();

	public ASTXltpSimpleDeclaration (IASTDeclSpecifier declSpecifier) {
		super(declSpecifier);

		xltpAnnotations.setParent(this);
	}

	@Override
	public ASTXltpSimpleDeclaration copy() {
		return copy(CopyStyle.withoutLocations);
	}

	@Override
	public ASTXltpSimpleDeclaration copy(CopyStyle style) {
		IASTDeclSpecifier specifier = getDeclSpecifier();
		ASTXltpSimpleDeclaration copy = new ASTXltpSimpleDeclaration(
				specifier == null ? null : specifier.copy(style));
		// Declarators are copied in their original order, and a null entry stays null in the copy.
		for (IASTDeclarator declarator : getDeclarators())
			copy.addDeclarator(declarator == null ? null : declarator.copy(style));

		return copy(copy, style);
	}

	protected <T extends ASTXltpSimpleDeclaration> T copy(T copy, CopyStyle style) {
		// The annotation list is deep-copied with the same style before the base class copies its
		// own fields into the new node.
		copy.setXltpAnnotationList(xltpAnnotations.copy(style));

		return super.copy(copy, style);
	}

	public void setXltpAnnotationList(IASTXltpAnnotationList newList) {
		xltpAnnotations = newList;
	}

	public IASTXltpAnnotation[] getXltpAnnotations() {
		return xltpAnnotations.getXltpAnnotations();
	}

	public IASTXltpAnnotationList getXltpAnnotationList() {
		return xltpAnnotations;
	}

	public void addXltpAnnotationList(IASTXltpAnnotationList newList) {
		xltpAnnotations.addXltpAnnotationList(newList);
	}
	
	private boolean checkVisit(ASTXltpVisitor action) {
		return runVisitor(action, true);
	}

	private boolean checkLeave(ASTXltpVisitor action) {
		return runVisitor(action, false);
	}

	private boolean runVisitor(ASTXltpVisitor action, boolean isVisit) {
		boolean result = true;

		int value = 0;
		value = isVisit ? action.visit(this) : action.leave(this); 
		// Only PROCESS_ABORT yields false; PROCESS_SKIP, PROCESS_CONTINUE and any unknown value
		// all yield true.
		switch (value) {
		case ASTXltpVisitor.PROCESS_ABORT:
			result = false;
			break;
		case ASTXltpVisitor.PROCESS_SKIP:
			result = true;
			break;
		case ASTXltpVisitor.PROCESS_CONTINUE:
		default:
			result = true;
			break;
		}

		return result;
	}

	public boolean accept(ASTVisitor action) {
		boolean result = true;

		// Any other visitor, or one with shouldVisitXltpAnnotNodes off, gets true back and nothing
		// under this node is visited.
		if ((action instanceof ASTXltpVisitor) && 
				((ASTXltpVisitor) action).shouldVisitXltpAnnotNodes) {

			// &= does not short-circuit, so later steps still run after a false; one false step
			// makes the whole result false.
			result &= checkVisit((ASTXltpVisitor) action);

			if (xltpAnnotations != null)
				result &= xltpAnnotations.accept(action);

			result &= super.accept(action);
			result &= checkLeave((ASTXltpVisitor) action);
		}

		return result;
	}
}
