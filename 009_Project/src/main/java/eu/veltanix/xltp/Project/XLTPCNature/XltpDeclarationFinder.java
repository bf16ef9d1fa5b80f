/*
 * Walks a translation unit and collects the declaration nodes whose name exactly matches a given
 * string. It looks at XLTP declarators, XLTP array declarators and XLTP enumeration specifiers;
 * for an array declarator it records the wrapped original node rather than the wrapper.
 * findDeclarationNode resets the result list and the reference name on every call, so one finder
 * can be reused for several searches in turn. Calls must not overlap on one instance, because both
 * fields are shared by all the visit methods.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpVisitor;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpArrayDeclarator;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpDeclarator;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpEnumerationSpecifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class XltpDeclarationFinder extends ASTXltpVisitor {

	List<IASTNode> storedNodes;
	String referenceName;
	
	public XltpDeclarationFinder() {
		this(true);
	}
	
	/**
	 * Turns on ambiguous, inactive, implicit-name and token visiting, the same as the annotation
	 * finder, so declarations in those parts of the tree are also reached.
	 */
	public XltpDeclarationFinder(boolean visitNodes) {
		super(visitNodes);
		shouldVisitAmbiguousNodes = true;
        includeInactiveNodes = true;
        shouldVisitImplicitNames = true;
        shouldVisitTokens = true;
	}
	
	/**
	 * nodeName must not be null: String.compareTo(null) throws NullPointerException as soon as a
	 * matching node type is visited.
	 */
	public List<IASTNode> findDeclarationNode(IASTTranslationUnit astTranslationUnit, String nodeName) {
		storedNodes = new ArrayList<>();
		referenceName = nodeName;
		astTranslationUnit.accept(this);
		return storedNodes;
	}
	
	/**
	 * Returns PROCESS_CONTINUE whether or not the name matches, so the walk goes on. A name that
	 * is declared twice therefore yields two entries.
	 */
	public int visit(IASTXltpDeclarator node) {
		int result = ASTVisitor.PROCESS_CONTINUE;
		String declarationName = node.getName().toString();
		if (declarationName.compareTo(referenceName) == 0) {
			storedNodes.add(node);
		}
		return result;
	}

	
	/**
	 * Adds getOriginalNode() instead of the wrapper, so callers receive the underlying node while
	 * the name is still checked on the wrapper.
	 */
	public int visit(IASTXltpArrayDeclarator node) {
		int result = ASTVisitor.PROCESS_CONTINUE;
		String declarationName = node.getName().toString();
		if (declarationName.compareTo(referenceName) == 0) {
			storedNodes.add(node.getOriginalNode());
		}
		return result;
	}

	
	/**
	 * Enumeration specifiers are matched by the enum's name and stored as they are.
	 */
	public int visit(IASTXltpEnumerationSpecifier node) {
		int result = ASTVisitor.PROCESS_CONTINUE;
		String declarationName = node.getName().toString();
		if (declarationName.compareTo(referenceName) == 0) {
			storedNodes.add(node);
		}
		return result;
	}
	
}
