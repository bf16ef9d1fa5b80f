/*
 * Adds an Xltp annotation list to the CDT C typedef-name specifier, parenting it when built from a
 * name. Copies receive the annotations by merging this list into the copy's new list. Xltp-aware
 * visitors reach the annotations between the visit and leave callbacks, ahead of the alignment
 * specifiers and the base children.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTTypedefNameSpecifier;

public class ASTXltpTypedefNameSpecifier extends CASTTypedefNameSpecifier
		implements IASTXltpTypedefNameSpecifier {
	private IASTXltpAnnotationList xltpAnnotations = new ASTXltpAnnotationList();
	
	public ASTXltpTypedefNameSpecifier() {
		super();
	}

	public ASTXltpTypedefNameSpecifier(IASTName name) {
		super(name);

		xltpAnnotations.setParent(this);
	}

	@Override
	public ASTXltpTypedefNameSpecifier copy() {
		return copy(CopyStyle.withoutLocations);
	}

	@Override
	public ASTXltpTypedefNameSpecifier copy(CopyStyle style) {
		// The name is copied with the given style, and a null name stays null.
		ASTXltpTypedefNameSpecifier copy = 
			new ASTXltpTypedefNameSpecifier(getName() == null ? 
					null : getName().copy(style));
		// Annotations reach the copy by merging this list into the copy's own freshly created list
		// via addXltpAnnotationList.
		if (xltpAnnotations != null)
			copy.addXltpAnnotationList(xltpAnnotations);

		// The inherited copy(T, CopyStyle) finishes by copying the base-class state into the new
		// node.
		return copy(copy, style);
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
			
			result &= checkVisit((ASTXltpVisitor) action);

			if (xltpAnnotations != null)
				result &= xltpAnnotations.accept(action);

			// Every step runs because &= does not short-circuit; one false from any step makes
			// accept return false.
			result &= visitAlignmentSpecifiers(action);
			result &= super.accept(action);
			result &= checkLeave((ASTXltpVisitor) action);
		}

		return result;
	}

}
