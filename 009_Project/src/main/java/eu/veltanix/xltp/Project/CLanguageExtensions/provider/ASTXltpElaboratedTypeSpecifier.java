/*
 * Adds an Xltp annotation list to the CDT C elaborated type specifier and carries it through
 * copying and traversal. Only the constructor taking kind and name creates and parents a list,
 * while the no-argument one leaves it null until setXltpAnnotationList supplies one. An
 * annotation-aware visitor goes through the node, its annotations, its alignment specifiers, the
 * base children and then leave; any other visitor gets true with nothing visited.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTElaboratedTypeSpecifier;

public class ASTXltpElaboratedTypeSpecifier extends CASTElaboratedTypeSpecifier implements IASTXltpElaboratedTypeSpecifier {

	private IASTXltpAnnotationList xltpAnnotations;

    public ASTXltpElaboratedTypeSpecifier() {
        super();
    }

	public ASTXltpElaboratedTypeSpecifier(int kind, IASTName name) {
        super(kind, name);
		this.xltpAnnotations = new ASTXltpAnnotationList();
		xltpAnnotations.setParent(this);
	}

    @Override
    public ASTXltpElaboratedTypeSpecifier copy() {
        return copy(CopyStyle.withoutLocations);
	}

    @Override
    public ASTXltpElaboratedTypeSpecifier copy(CopyStyle style) {
        // The new node is built from the kind and a copied name, and it starts with a fresh list;
        // a null name stays null.
        ASTXltpElaboratedTypeSpecifier copy = 
            new ASTXltpElaboratedTypeSpecifier(getKind(),
                    getName() == null ? null : getName().copy(style));
		return copy(copy, style);
	}

    protected <T extends ASTXltpElaboratedTypeSpecifier> T copy(T copy, 
            CopyStyle style) {
        // Overwrites that fresh list with a copy of this node's annotations before the base copy
        // runs.
        copy.setXltpAnnotationList(xltpAnnotations.copy(style));
		return super.copy(copy, style);
	}

    @Override
	public void setXltpAnnotationList(IASTXltpAnnotationList newList) {
		// Unlike the declarator, null is stored as given.
		this.xltpAnnotations = newList;
	}

    @Override
	public IASTXltpAnnotation[] getXltpAnnotations() {
		return xltpAnnotations.getXltpAnnotations();
	}

    @Override
	public IASTXltpAnnotationList getXltpAnnotationList() {
		return xltpAnnotations;
	}

    @Override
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
		// Only PROCESS_ABORT becomes false; skip, continue and unknown codes all count as success.
		switch (value) {
		case ASTVisitor.PROCESS_ABORT:
			result = false;
			break;
		case ASTVisitor.PROCESS_SKIP:
			break;
		case ASTVisitor.PROCESS_CONTINUE:
			break;
		default:
			break;
		}
		return result;
	}

    @Override
	public boolean accept(ASTVisitor action) {
		boolean result = true;
        if (action instanceof ASTXltpVisitor && 
                ((ASTXltpVisitor)action).shouldVisitXltpAnnotNodes) {
			// Each step below runs whatever the earlier ones returned, and the results are ANDed.
			// A visit returning PROCESS_SKIP therefore still descends, and an abort from the
			// annotations makes the result false while leave is still called.
			result &= checkVisit((ASTXltpVisitor)action);
            if (xltpAnnotations != null) {
				result &= xltpAnnotations.accept(action);
			}
            result &= visitAlignmentSpecifiers(action);
			result &= super.accept(action);
			result &= checkLeave((ASTXltpVisitor)action);
		}
		return result;
	}
}
