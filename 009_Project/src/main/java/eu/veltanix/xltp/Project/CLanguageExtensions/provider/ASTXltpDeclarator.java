/*
 * Extends the CDT C declarator with a list of Xltp annotations that is copied and traversed along
 * with the node. The constructor parents the list to the declarator, and the set, add and get
 * methods replace, merge into or expose that same list. Only an ASTXltpVisitor with
 * shouldVisitXltpAnnotNodes set traverses it: the visitor sees the node, then its annotations,
 * then the standard declarator children, then leaves it.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTDeclarator;

public class ASTXltpDeclarator extends CASTDeclarator implements IASTXltpDeclarator {

    /**
     * Created with the object so every constructor has a list to parent, and setXltpAnnotationList
     * refuses null, so it never becomes null.
     */
    IASTXltpAnnotationList xltpAnnotations = new ASTXltpAnnotationList();

	public ASTXltpDeclarator() {
		this(null, null);
	}

	public ASTXltpDeclarator(IASTName name) {
		this(name, null);
	}

	public ASTXltpDeclarator(IASTName name, IASTInitializer initializer) {
		super(name, initializer);
        xltpAnnotations.setParent(this);
	}

    @Override
    public IASTXltpAnnotation[] getXltpAnnotations() {
        return xltpAnnotations.getXltpAnnotations();
    }

	private boolean checkLeave(ASTXltpVisitor action) {
        return runVisitor(action, false);
	}

    /**
     * Maps a visitor code to a flag: only PROCESS_ABORT gives false, while PROCESS_SKIP,
     * PROCESS_CONTINUE and any other value give true. In this class it is reached only through
     * checkLeave.
     */
    private boolean runVisitor(ASTXltpVisitor action, boolean isVisit) {
        boolean result = true;
        int value = 0;
        value = isVisit ? 
                action.visit(this) :
                action.leave(this);
        switch(value) {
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
        // Any other visitor gets true back with neither this node nor its children visited.
        if(action instanceof ASTXltpVisitor && ((ASTXltpVisitor)action).shouldVisitXltpAnnotNodes) {
            int value = ((ASTXltpVisitor)action).visit(this);
            if(value == ASTVisitor.PROCESS_ABORT) {
                return false;
            }
            // Skip leaves out the annotations, the base children and leave, but returns true so
            // the caller's traversal goes on.
            if(value == ASTVisitor.PROCESS_SKIP) {
                return true;
            }
            if(xltpAnnotations != null && !xltpAnnotations.accept(action)) {
                return false;
            }
            if(!super.accept(action)) {
                return false;
            }
            // Reached only when every earlier step continued, so the result is false only if leave
            // returns PROCESS_ABORT.
            result &= checkLeave((ASTXltpVisitor)action);
        }
        return result;
    }

    /**
     * Replaces the list that the target's own constructor made with a copy of this node's
     * annotations, then hands over to the base class copy.
     */
    protected <T extends ASTXltpDeclarator> T copy(T newDeclarator, CopyStyle style) {
        if(newDeclarator instanceof ASTXltpDeclarator) {
            ((ASTXltpDeclarator) newDeclarator).setXltpAnnotationList(xltpAnnotations.copy(style));
        }
        return super.copy(newDeclarator, style);
    }

    @Override
    public ASTXltpDeclarator copy() {
        return copy(CopyStyle.withoutLocations);
    }

    @Override
    public ASTXltpDeclarator copy(CopyStyle style) {
        // The no-argument constructor leaves name and initializer null, and copy(T, style) then
        // carries over the annotations and the base declarator state.
        ASTXltpDeclarator newDeclarator = new ASTXltpDeclarator();
        return copy(newDeclarator, style);
    }

    @Override
    public void setXltpAnnotationList(IASTXltpAnnotationList newList) {
        // Null is ignored and the current list is kept.
        if(newList != null) {
            xltpAnnotations = newList;
        }
    }

    @Override
    public void addXltpAnnotationList(IASTXltpAnnotationList newList) {
        xltpAnnotations.addXltpAnnotationList(newList);
    }

    @Override
    public IASTXltpAnnotationList getXltpAnnotationList() {
        return xltpAnnotations;
    }

}
