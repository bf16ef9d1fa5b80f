/*
 * Extends the CDT AST visitor with paired visit and leave hooks for the Xltp node types, so a
 * subclass can override only the hooks it needs. Every hook here returns PROCESS_CONTINUE, so an
 * unchanged visitor walks the whole subtree and does nothing. Visit hooks are taken before a
 * node's children and leave hooks after them. Two public flags sit beside the inherited
 * shouldVisit flags, and the constructor sets them together.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;

public class ASTXltpVisitor extends ASTVisitor {
	/**
	 * Public flag for annotation nodes. The constructor sets it from its argument, and a caller
	 * may change it afterwards.
	 */
	public boolean shouldVisitXltpAnnotNodes = false;
	/**
	 * Flag for Xltp declarations, set the same way as shouldVisitXltpAnnotNodes.
	 */
	public boolean shouldVisitXltpDeclaration = false;
	
    /**
     * Defaults to true, so both Xltp flags and every inherited shouldVisit flag start on.
     */
    public ASTXltpVisitor() {
		this(true);
	}
    
    public ASTXltpVisitor(boolean visitNodes) {
    	// The CDT base constructor sets each inherited shouldVisit flag to visitNodes before the
    	// Xltp flags take the same value.
    	super(visitNodes);
		this.shouldVisitXltpAnnotNodes = visitNodes;
		
		shouldVisitXltpDeclaration = visitNodes;
	}
	/*	Preorder: Visit a node before it's children are visited
	 *  Postorder: Visit a node after it's children where visited
	 */
    
    /*
     * Visit methods
     */
    public int visit(IASTXltpAnnotation node) {
		// This is the default for every visit hook below. PROCESS_CONTINUE lets the walk go on
		// into the node's children, and an override may return PROCESS_SKIP or PROCESS_ABORT
		// instead.
		return PROCESS_CONTINUE;
	}
    
    public int visit(IASTXltpAnnotationList node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpEnumerationSpecifier node) {
		return PROCESS_CONTINUE;
	}
    
    public int visit(IASTXltpEnumerator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpDeclarator node) {
		return PROCESS_CONTINUE;
	}
    
    public int visit(IASTXltpSimpleDeclSpecifier node) {
		return PROCESS_CONTINUE;
	}
    
    public int visit(IASTXltpCompositeTypeSpecifier node) {
		return PROCESS_CONTINUE;
	}
    
    public int visit(IASTXltpElaboratedTypeSpecifier node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpTypedefNameSpecifier node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpArrayDeclarator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpArrayDesignator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpArrayModifier node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpGCCArrayRangeDesignator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpArraySubscriptExpression node) {
    	return PROCESS_CONTINUE;
    }
    
    public int visit(IASTXltpSimpleDeclaration node) {
		return PROCESS_CONTINUE;
	}
    
    /*
     * Leave methods
     */
    public int leave(IASTXltpSimpleDeclaration node) {
		// Leave hooks run once a node's children are done, and returning PROCESS_CONTINUE lets the
		// walk move on.
		return PROCESS_CONTINUE;
	}
    
    public int leave(IASTXltpArraySubscriptExpression node) {
    	return PROCESS_CONTINUE;
    }
    
    public int leave(IASTXltpGCCArrayRangeDesignator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int leave(IASTXltpArrayModifier node) {
    	return PROCESS_CONTINUE;
    }
    
    public int leave(IASTXltpArrayDesignator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int leave(IASTXltpArrayDeclarator node) {
    	return PROCESS_CONTINUE;
    }
    
    public int leave(IASTXltpTypedefNameSpecifier node) {
    	return PROCESS_CONTINUE;
    }
    
    public int leave(IASTXltpElaboratedTypeSpecifier node) {
    	return PROCESS_CONTINUE;
    }
    
	public int leave(IASTXltpCompositeTypeSpecifier node) {
		return PROCESS_CONTINUE;
	}
	
	public int leave(IASTXltpSimpleDeclSpecifier node) {
		return PROCESS_CONTINUE;
	}
	
	public int leave(IASTXltpDeclarator node) {
		return PROCESS_CONTINUE;
	}
	
	public int leave(IASTXltpEnumerator node) {
		return PROCESS_CONTINUE;
	}
	
	public int leave(IASTXltpAnnotation node) {
		return PROCESS_CONTINUE;
	}
	
	public int leave(IASTXltpEnumerationSpecifier node) {
		return PROCESS_CONTINUE;
	}
	
	public int leave(IASTXltpAnnotationList node) {
		return PROCESS_CONTINUE;
	}
	
	public int visit(ASTVisitor node) {
		return PROCESS_CONTINUE;
	}
}
