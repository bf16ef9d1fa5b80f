/*
 * Extends the CDT C array subscript expression, such as a[i], with a list of xltp annotations that
 * the node owns. Both operands are passed to the base constructor, and the list is built alongside
 * them with this node set as its parent. copy(style) copies the array operand and the subscript
 * separately, creates a new expression from those copies, then uses the protected copy to attach a
 * copied annotation list before the CDT base copy. Only an ASTXltpVisitor with
 * shouldVisitXltpAnnotNodes set walks this node, its annotations and its operands.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTArraySubscriptExpression;

public class ASTXltpArraySubscriptExpression extends CASTArraySubscriptExpression implements IASTXltpArraySubscriptExpression {

	/**
	 * Replaced by setXltpAnnotationList, otherwise created once in the constructor; it can be null
	 * only if null was set there.
	 */
	private IASTXltpAnnotationList xltpAnnotations;
	
	public ASTXltpArraySubscriptExpression(IASTExpression arrayExpr, IASTExpression subscript) {
		super(arrayExpr, subscript);
		xltpAnnotations = new ASTXltpAnnotationList();
		xltpAnnotations.setParent(this);
	}

	@Override
	public ASTXltpArraySubscriptExpression copy() {
		return copy(CopyStyle.withoutLocations);
	}

	@Override
	public ASTXltpArraySubscriptExpression copy(IASTNode.CopyStyle style) {
		IASTExpression arrayExpr = getArrayExpression();
		// The subscript is read through getArgument and cast, so this copy relies on the argument
		// being an IASTExpression.
		IASTExpression subscript = (IASTExpression) getArgument();
		// Each operand that is null stays null, so a half-built expression can still be copied.
		ASTXltpArraySubscriptExpression copy = new ASTXltpArraySubscriptExpression(
				arrayExpr == null ? null : arrayExpr.copy(style),
				subscript == null ? null : subscript.copy(style));
		return copy(copy, style);
	}
	
	protected <T extends ASTXltpArraySubscriptExpression> T copy(T copy, IASTNode.CopyStyle style) {
		copy.setXltpAnnotationList(xltpAnnotations.copy(style));
		// The annotation copy is attached first; the base copy then completes the new node and
		// returns it as the same type T.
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
     * Shared by checkVisit and checkLeave: a PROCESS_ABORT reply gives false, and any other reply
     * gives true.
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
        // For any other visitor the method returns true, and none of this node's parts are
        // visited.
        if (action instanceof ASTXltpVisitor && ((ASTXltpVisitor) action).shouldVisitXltpAnnotNodes) {
            result &= checkVisit((ASTXltpVisitor) action);
            if (xltpAnnotations != null)
            	result &= xltpAnnotations.accept(action);
            // The base accept covers the array operand and the subscript, after the annotations.
            result &= super.accept(action);
            result &= checkLeave((ASTXltpVisitor) action);
        }
        return result;
    }

}
