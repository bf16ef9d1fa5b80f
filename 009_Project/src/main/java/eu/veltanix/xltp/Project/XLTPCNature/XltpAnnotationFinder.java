/*
 * Walks a C translation unit and collects the parent node of every XLTP annotation whose name
 * equals a preset key. setSearchingKey must be called before findExportNodes; without a key the
 * tree is not walked and an empty list is returned.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpVisitor;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpAnnotation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class XltpAnnotationFinder extends ASTXltpVisitor {

	List<IASTNode> storedNodes;
	
	String searchKey;
	
	public XltpAnnotationFinder() {
		this(true);
	}
	
	/**
	 * Turns on ambiguous, inactive, implicit-name and token visiting so annotations in those parts
	 * of the tree are also reached.
	 */
	public XltpAnnotationFinder(boolean visitNodes) {
		super(visitNodes);
		shouldVisitAmbiguousNodes = true;
        includeInactiveNodes = true;
        shouldVisitImplicitNames = true;
        shouldVisitTokens = true;
	}
	
	public List<IASTNode> findExportNodes(IASTTranslationUnit astTranslationUnit) {
		storedNodes = new ArrayList<>();
		if(searchKey != null) astTranslationUnit.accept(this);
		return storedNodes;
	}
	
	
	/**
	 * A match is an exact string equality. The parent is stored once per matching annotation, so
	 * it can appear more than once.
	 */
	public int visit(IASTXltpAnnotation node) {
		if (node.getXltpAnnotName().toString().compareTo(searchKey) == 0) {
			IASTNode parent = node.getParent();
			storedNodes.add(parent);
		}
        return PROCESS_CONTINUE;
	}

	public void setSearchingKey(String searchKey) {
		this.searchKey = searchKey;
	}
}
