/*
 * Represents one enumerator of an XLTP enum: a name, an optional value expression and an
 * annotation list, each parented to this node. Every constructor ends in the two-argument one,
 * which creates an empty parented annotation list. accept walks the name, the value and the
 * annotations only for XLTP visitors that request annotation nodes. copy builds an independent
 * deep copy in a fresh instance.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;

public class ASTXltpEnumerator extends ASTNode implements IASTXltpEnumerator {

    /**
     * Must be non-null before an XLTP visitor reaches accept, which calls it without a check.
     */
    private IASTName xltpEnumeratorName;
    /**
     * Optional value expression; null when none was given.
     */
    private IASTExpression xltpEnumeratorArgumentClause;
	/**
	 * Every constructor creates an empty list here; it becomes null only through
	 * setXltpAnnotationList(null), as copy does for a source node whose list is null.
	 */
	private IASTXltpAnnotationList xltpAnnotations;

    /**
     * Produces a node with no name and no value but with an empty annotation list; copy starts
     * from this.
     */
    public ASTXltpEnumerator() {
        this(null, null);
    }
    
    /**
     * The delegated constructor already creates a parented list; this one installs another fresh
     * empty list in its place.
     */
    public ASTXltpEnumerator(IASTName name) {
        this(name, null);
        xltpAnnotations = new ASTXltpAnnotationList();
        xltpAnnotations.setParent(this);
    }
    
    public ASTXltpEnumerator(IASTName name, IASTExpression value) {
        if(name != null) {
            setName(name);
        }
        if(value != null) {
            setValue(value);
        }
        xltpAnnotations = new ASTXltpAnnotationList();
        xltpAnnotations.setParent(this);
    }

    private boolean checkVisit(ASTXltpVisitor action) {
        return runVisitor(action, true);
    }

    private boolean checkLeave(ASTXltpVisitor action) {
        return runVisitor(action, false);
    }

    /**
     * Turns the visit or leave callback into a boolean that is false only for PROCESS_ABORT.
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
        // Order is self, name, value, annotations, base-class children, then leave; a false from
        // any step is ANDed in without stopping the later steps.
        if(action instanceof ASTXltpVisitor && ((ASTXltpVisitor)action).shouldVisitXltpAnnotNodes) {
            result &= checkVisit((ASTXltpVisitor)action);
            result &= xltpEnumeratorName.accept(action);
            if(xltpEnumeratorArgumentClause != null) {
                result &= xltpEnumeratorArgumentClause.accept(action);
            }
            if(xltpAnnotations != null) {
                result &= xltpAnnotations.accept(action);
            }
            result &= super.accept(action);
            result &= checkLeave((ASTXltpVisitor)action);
        }
        return result;
    }

    @Override
    public void setName(IASTName name) {
        // Only the parent link is set here; no property in parent is recorded.
        this.xltpEnumeratorName = name;
        if(name != null) {
            name.setParent(this);
        }
    }

    @Override
    public IASTName getName() {
        return xltpEnumeratorName;
    }

    @Override
    public void setValue(IASTExpression expression) {
        this.xltpEnumeratorArgumentClause = expression;
        if(expression != null) {
            expression.setParent(this);
        }
    }

    @Override
    public IASTExpression getValue() {
        return xltpEnumeratorArgumentClause;
    }

    @Override
    public ASTXltpEnumerator copy() {
        return copy(CopyStyle.withoutLocations);
    }
    
    @Override
    public ASTXltpEnumerator copy(CopyStyle style) {
        ASTXltpEnumerator newEnum = new ASTXltpEnumerator();
        return copy(newEnum, style);
    }
    
    /**
     * Each child is copied with the same style before the base class copies the shared node state;
     * the null checks let a node that lacks a name, value or list still be copied.
     */
    protected <T extends ASTXltpEnumerator> T copy(T copy, CopyStyle style) {
        copy.setName(xltpEnumeratorName == null ? null : xltpEnumeratorName.copy(style));
        copy.setValue(xltpEnumeratorArgumentClause == null ? null : xltpEnumeratorArgumentClause.copy(style));
        copy.setXltpAnnotationList(xltpAnnotations == null ? null : xltpAnnotations.copy(style));
        return super.copy(copy, style);
    }

    @Override
    public IASTXltpAnnotation[] getXltpAnnotations() {
        return xltpAnnotations.getXltpAnnotations();
    }

    @Override
    public void setXltpAnnotationList(IASTXltpAnnotationList newList) {
        xltpAnnotations = newList;
        if(newList != null) {
            newList.setParent(this);
        }
    }

    @Override
    public IASTXltpAnnotationList getXltpAnnotationList() {
        return xltpAnnotations;
    }

    @Override
    public void addXltpAnnotationList(IASTXltpAnnotationList newList) {
        // Merges newList into the current list instead of replacing it.
        xltpAnnotations.addXltpAnnotationList(newList);
    }

    /**
     * Reports every name passed in as a declaration, including names not held by this node.
     */
    public int getRoleForName(IASTName name) {
        return IASTNameOwner.r_declaration;
    }

}
