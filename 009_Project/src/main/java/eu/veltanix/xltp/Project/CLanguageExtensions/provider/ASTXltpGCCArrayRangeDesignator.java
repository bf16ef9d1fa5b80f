/*
 * Wraps the CDT GCC array range designator, the [floor ... ceiling] form of C initializer
 * designators, with an Xltp annotation list. The constructor takes both bounds and creates and
 * parents a new list. Copying builds a new designator from copied bounds, then replaces its list
 * with a copy of this one. Annotation-aware visitors see the node, its annotations, the base
 * children and then leave; every other visitor gets true with nothing visited.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTArrayRangeDesignator;

public class ASTXltpGCCArrayRangeDesignator extends CASTArrayRangeDesignator 
        implements IASTXltpGCCArrayRangeDesignator {

    /**
     * Set by the constructor, but setXltpAnnotationList can replace it with null, which accept
     * checks for.
     */
    private IASTXltpAnnotationList xltpAnnotations; 

    public ASTXltpGCCArrayRangeDesignator(final IASTExpression floor, 
            final IASTExpression ceiling) {
        super(floor, ceiling);
        xltpAnnotations = new ASTXltpAnnotationList();
        xltpAnnotations.setParent(this);
    }

    @Override
    public ASTXltpGCCArrayRangeDesignator copy() {
        return copy(CopyStyle.withoutLocations);
    }

    @Override
    public ASTXltpGCCArrayRangeDesignator copy(CopyStyle style) {
        // Each bound is copied with the same style, and a missing bound stays null.
        ASTXltpGCCArrayRangeDesignator copy = new ASTXltpGCCArrayRangeDesignator(
                getRangeFloor() == null ? null : getRangeFloor().copy(style),
                getRangeCeiling() == null ? null : getRangeCeiling().copy(style));
        return copy(copy, style);
    }
    
    protected <T extends ASTXltpGCCArrayRangeDesignator> T copy(T copy, CopyStyle style) {
        // Replaces the list the constructor just made, so the copy holds a copy of this node's
        // annotations rather than an empty list.
        copy.setXltpAnnotationList(xltpAnnotations.copy(style));
        return super.copy(copy, style);
    }
    
    @Override
    public void setXltpAnnotationList(IASTXltpAnnotationList newList) {
        xltpAnnotations = newList;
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

    /**
     * Collapses a visitor code into a flag: PROCESS_ABORT gives false and every other value gives
     * true.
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
        if(action instanceof ASTXltpVisitor && ((ASTXltpVisitor)action).shouldVisitXltpAnnotNodes) {
            // There is no early exit. If visit returns PROCESS_ABORT, the annotations, base
            // children and leave are still visited, and only the returned result becomes false.
            result &= checkVisit((ASTXltpVisitor)action);
            if(xltpAnnotations != null) {
                result &= xltpAnnotations.accept(action);
            }
            result &= super.accept(action);
            result &= checkLeave((ASTXltpVisitor)action);
        }
        return result;
    }

}
