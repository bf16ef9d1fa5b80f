/*
 * Holds an ordered array of xltp annotations as one CDT tree node. Each added annotation is copied
 * and the copy is attached to this list, so the caller's node is never placed in this list.
 * Copying the list rebuilds it by adding copies of each entry. An xltp visitor that asks for
 * annotation nodes walks a non-empty list and each of its entries.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.parser.util.ArrayUtil;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;

public class ASTXltpAnnotationList extends ASTNode implements IASTXltpAnnotationList {

	/**
	 * Grown with ArrayUtil.append, which can leave unused null slots at the end; the getter trims
	 * them off.
	 */
	protected IASTXltpAnnotation[] annotations = new IASTXltpAnnotation[0];
	
	@Override
	public IASTXltpAnnotation[] getXltpAnnotations() {
		// Trims and stores the result, so each later read sees an exact-length array with no
		// trailing null slots.
		annotations = (IASTXltpAnnotation[]) ArrayUtil.trim(annotations);
		return annotations;
	}

	@Override
	public void addXltpAnnotation(IASTXltpAnnotation newAnnot) {
		assertNotFrozen();
		if (newAnnot != null) {
			// The list keeps a copy, so later changes to the caller's annotation do not reach the
			// list.
			IASTXltpAnnotation newAnnotToAdd = newAnnot.copy();
			newAnnotToAdd.setParent(this);
			newAnnotToAdd.setPropertyInParent(ANNOTATIONLIST_NAME);
			annotations = (IASTXltpAnnotation[]) ArrayUtil.append(annotations, newAnnotToAdd);
		}
	}
	
	@Override
	public void addXltpAnnotationList(IASTXltpAnnotationList newList) {
		// Entries are added one by one, so each one is copied again and re-parented to this list.
		IASTXltpAnnotation[] newAnnots = (IASTXltpAnnotation[]) ArrayUtil.trim(newList.getXltpAnnotations());
		for (IASTXltpAnnotation singleNote : newAnnots) {
			if (singleNote != null) {
				this.addXltpAnnotation(singleNote);
			}
		}
	}
	
	protected <T extends ASTXltpAnnotationList> T copy(T copy, IASTNode.CopyStyle style) {
		// Trimmed first so the loop only reaches filled slots.
		annotations = (IASTXltpAnnotation[]) ArrayUtil.trim(annotations, true);
		for (int i = 0; i < annotations.length; i++) {
				// Each entry is copied with the given style, and addXltpAnnotation then copies it
				// once more, without locations.
				IASTXltpAnnotation attributeCopy = (IASTXltpAnnotation) annotations[i].copy(style);
				copy.addXltpAnnotation(attributeCopy);
		}
		return super.copy(copy, style);
	}
	
	@Override
	public ASTXltpAnnotationList copy() {
		return copy(CopyStyle.withoutLocations);
	}
	
	@Override
	public ASTXltpAnnotationList copy(IASTNode.CopyStyle style) {
		ASTXltpAnnotationList newAnnotList = new ASTXltpAnnotationList();
		return copy(newAnnotList, style);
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
        
        switch (value) {
        case ASTVisitor.PROCESS_ABORT:
            result = false;
            break;
        }
        
        return result;
    }
	
	@Override
    public boolean accept(ASTVisitor action) {
        // Only xltp visitors that ask for annotation nodes traverse a non-empty list.
        boolean result = true;
        // An empty list visits nothing and returns true for any visitor.
        if (annotations.length > 0) {
	        if (action instanceof ASTXltpVisitor && ((ASTXltpVisitor) action).shouldVisitXltpAnnotNodes) {
	            result &= checkVisit((ASTXltpVisitor) action);
	            for (IASTXltpAnnotation annotation : getXltpAnnotations()) {
	            	result &= annotation.accept(action);
	            }
	            // Unlike the single annotation node, the base class result here counts toward the
	            // return value.
	            result &= super.accept(action);
	            result &= checkLeave((ASTXltpVisitor) action);
	        }
        } 
        return result;
    }
	
}
