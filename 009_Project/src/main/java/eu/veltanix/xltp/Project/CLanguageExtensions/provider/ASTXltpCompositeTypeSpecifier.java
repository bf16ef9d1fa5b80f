/*
 * Extends the CDT C composite type specifier, which is a struct or union, with a list of xltp
 * annotations. Both constructors build the list and set this node as its parent. copy(style)
 * starts from the no-argument constructor and relies on the protected copy: that attaches a copied
 * annotation list, then lets the CDT base copy bring over the key, name and members. accept
 * differs from the sibling array nodes: it checks the visitor's reply on entry, so that
 * PROCESS_ABORT stops the walk and PROCESS_SKIP skips this subtree. Each later step returns false
 * as soon as one part aborts.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTCompositeTypeSpecifier;

public class ASTXltpCompositeTypeSpecifier extends CASTCompositeTypeSpecifier implements IASTXltpCompositeTypeSpecifier {
	
	/**
	 * The list that belongs to this struct or union; accept tests it for null, though both
	 * constructors always create it.
	 */
	private IASTXltpAnnotationList xltpAnnotations;
	
	public ASTXltpCompositeTypeSpecifier() {
		xltpAnnotations = new ASTXltpAnnotationList();
		xltpAnnotations.setParent(this);
	}
	
	/**
	 * The key and name go to the base class unchanged; the annotation list is set up just as in
	 * the no-argument constructor.
	 */
	public ASTXltpCompositeTypeSpecifier(int key, IASTName name) {
		super(key, name);
		xltpAnnotations = new ASTXltpAnnotationList();
		xltpAnnotations.setParent(this);
	}
	
	@Override
	public ASTXltpCompositeTypeSpecifier copy() {
		return copy(CopyStyle.withoutLocations);
	}

	@Override
	public ASTXltpCompositeTypeSpecifier copy(IASTNode.CopyStyle style) {
		// No key or name is given here; the base copy reached through the protected overload
		// supplies them.
		ASTXltpCompositeTypeSpecifier copy = new ASTXltpCompositeTypeSpecifier();
		return copy(copy, style);
	}
	
	protected <T extends ASTXltpCompositeTypeSpecifier> T copy(T copy, IASTNode.CopyStyle style) {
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
	
    private boolean checkLeave(ASTXltpVisitor action) {
        return runVisitor(action, false);
    }
    
    /**
     * Only checkLeave calls this, with isVisit false: a leave reply of PROCESS_ABORT turns into
     * false.
     */
    private boolean runVisitor(ASTXltpVisitor action, boolean isVisit) {
        boolean result = true;
        int value = 0;
        value = isVisit ? action.visit(this) : action.leave(this);
        
        switch (value) {
        case ASTVisitor.PROCESS_ABORT:
            result = false;
            break;
        }
        
        return result;
    }

	@SuppressWarnings("restriction")
	@Override
    public boolean accept(ASTVisitor action) {
        // Only xltp visitors that ask for annotation nodes traverse this node.
        boolean result = true;
        // Every other visitor gets true, and none of this specifier, its annotations or its
        // members are visited.
        if (action instanceof ASTXltpVisitor && ((ASTXltpVisitor) action).shouldVisitXltpAnnotNodes) {
            // PROCESS_ABORT ends the walk with false, and PROCESS_SKIP returns true without
            // visiting the annotations, the members or the leave step.
            switch (((ASTXltpVisitor) action).visit(this)) {
            case ASTVisitor.PROCESS_ABORT:
                return false;
            case ASTVisitor.PROCESS_SKIP:
                return true;
            }
            // The annotations come first; if they abort, the alignment specifiers, the members and
            // leave are not visited.
            if (xltpAnnotations != null && !xltpAnnotations.accept(action))
            	return false;
            if (!visitAlignmentSpecifiers(action))
                return false;
            // The base accept walks the name and the member declarations; a false result from it
            // stops the walk before leave.
            if (!super.accept(action))
                return false;
            result &= checkLeave((ASTXltpVisitor) action);
        }
        return result;
    }

}
