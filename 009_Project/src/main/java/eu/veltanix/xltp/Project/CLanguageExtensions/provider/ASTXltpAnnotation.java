/*
 * Represents one xltp annotation in a CDT syntax tree, holding a name and an optional argument
 * token as child nodes. The setters attach a child by setting its parent and its role in the
 * parent, but the constructors only store what they are given. Copying builds an empty node and
 * fills it through the setters, so every copy has proper parent links. Only an xltp visitor that
 * asks for annotation nodes walks this node: first the node, then its name, then its arguments,
 * then it is left.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTToken;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;

public class ASTXltpAnnotation extends ASTNode implements IASTXltpAnnotation {
	
	private IASTName xltpAnnotName;
	private IASTToken xltpAnnotArgumentClause;
	
	/**
	 * Starts with no name and no arguments; the copy path fills these in through the setters.
	 */
	public ASTXltpAnnotation() {
		this(null, null);
	}
	
	public ASTXltpAnnotation(IASTName name) {
		this(name, null);
	}
	
	/**
	 * Stores both values as given, without setting the parent or role that the setters assign.
	 */
	public ASTXltpAnnotation(IASTName name, IASTToken arguments) {
		this.xltpAnnotName = name;
		this.xltpAnnotArgumentClause = arguments;
	}
	
	@Override
	public IASTName getXltpAnnotName() {
		return xltpAnnotName;
	}
	
	@Override
	public IASTToken getXltpAnnotArgumentClause() {
		return xltpAnnotArgumentClause;
	}
	
	@Override
	public void setXltpAnnotName(IASTName name) {
        assertNotFrozen();
        // A null name is ignored, so a name that is already set stays.
        if (name != null) {
        	name.setParent(this);
        	name.setPropertyInParent(ANNOTATION_NAME);
        	this.xltpAnnotName = name;
        }
	}
	
	@Override
	public void setXltpAnnotArgumentClause(IASTToken argumentClause) {
        assertNotFrozen();
        if (argumentClause != null) {
        	argumentClause.setParent(this);
        	argumentClause.setPropertyInParent(XLTP_ANNOT_ARGUMENT_CLAUSE);
        	this.xltpAnnotArgumentClause = argumentClause;
        }
		
	}
	
	/**
	 * Copies the children with the same style through the setters, so the copy becomes their
	 * parent, and then lets the base class copy the node's own state.
	 */
	protected <T extends ASTXltpAnnotation> T copy(T copy, IASTNode.CopyStyle style) {
		copy.setXltpAnnotName(xltpAnnotName.copy(style));
		if (xltpAnnotArgumentClause != null)
			copy.setXltpAnnotArgumentClause(xltpAnnotArgumentClause.copy(style));
		return super.copy(copy, style);
	}

	@Override
	public ASTXltpAnnotation copy() {
		return copy(CopyStyle.withoutLocations);
	}
	
	@Override
	public ASTXltpAnnotation copy(IASTNode.CopyStyle style) {
		ASTXltpAnnotation newAnnot = new ASTXltpAnnotation();
		return copy(newAnnot, style);
	}

	private boolean checkVisit(ASTXltpVisitor action) {
        return runVisitor(action, true);
    }

    private boolean checkLeave(ASTXltpVisitor action) {
        return runVisitor(action, false);
    }
    
    /**
     * Only PROCESS_ABORT gives false; PROCESS_SKIP and PROCESS_CONTINUE both give true.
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
    
	/**
	 * Gives 0 for every name, whatever is passed.
	 */
	public int getRoleForName(IASTName name) {
		return 0;
	}

	@Override
    public boolean accept(ASTVisitor action) {
        // Only xltp visitors that ask for annotation nodes traverse this node.
        boolean result = true;
        if (action instanceof ASTXltpVisitor && ((ASTXltpVisitor) action).shouldVisitXltpAnnotNodes) {
            // The results are combined with &=, so the children are still visited after an abort,
            // and the call returns false if any step aborted.
            result &= checkVisit((ASTXltpVisitor)action);
            if (xltpAnnotName != null)
            	result &= xltpAnnotName.accept(action);
            if (xltpAnnotArgumentClause != null)
            	result &= xltpAnnotArgumentClause.accept(action);
            
            
            // The result of the base class visit is not added to the return value.
            super.accept(action);
            result &= checkLeave((ASTXltpVisitor)action);
        }
        return result;

    }

}
