/*
 * Represents a C enum specifier in the XLTP syntax tree. It owns an optional name, a growing list
 * of enumerators and an annotation list, and keeps each child's parent link pointing back to it.
 * Children attach through setName and addEnumerator, which also record each child's property in
 * its parent. The enumerator array grows when an enumerator is added and is trimmed when the list
 * is read. copy rebuilds the whole subtree in a fresh instance, and accept walks the children only
 * for XLTP visitors that ask for annotation nodes.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.parser.util.ArrayUtil;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTBaseDeclSpecifier;

public class ASTXltpEnumerationSpecifier extends CASTBaseDeclSpecifier implements IASTXltpEnumerationSpecifier {
    /**
     * May be null; when it is set, only this exact object is reported as a definition by
     * getRoleForName.
     */
    private IASTName fName;
    /**
     * The backing array may have more slots than there are enumerators; only the first
     * fNumEnumerators entries are valid, and getEnumerators trims the array to that length.
     */
    private IASTXltpEnumerator[] fEnumerators = new IASTXltpEnumerator[0];
    private int fNumEnumerators;

    /**
     * Stays null after the no-argument constructor until setXltpAnnotationList is called;
     * getXltpAnnotations and addXltpAnnotationList use it without a null check.
     */
    protected IASTXltpAnnotationList xltpAnnotations;

    /**
     * Leaves the name and the annotation list unset; copy uses this constructor and then fills
     * both in.
     */
    public ASTXltpEnumerationSpecifier() {
	}

	public ASTXltpEnumerationSpecifier(IASTName name) {
        setName(name);
		this.xltpAnnotations = new ASTXltpAnnotationList();
		xltpAnnotations.setParent(this);
	}

	@Override
    public ASTXltpEnumerationSpecifier copy() {
        return copy(CopyStyle.withoutLocations);
	}

    @Override
    public ASTXltpEnumerationSpecifier copy(final CopyStyle style) {
        ASTXltpEnumerationSpecifier newEnumSpec = 
            new ASTXltpEnumerationSpecifier();
        return copy(newEnumSpec, style);
	}
	
	/**
	 * Copies the name, each enumerator and the annotation list with the given style, then lets the
	 * base class copy its own state; the generic T lets subclasses reuse this on their own
	 * instances.
	 */
	protected <T extends ASTXltpEnumerationSpecifier> T copy(T copy, 
            final CopyStyle style) {
		copy.setName(fName == null ? null : fName.copy(style));
        for (final IASTXltpEnumerator enumerator : getEnumerators()) {
			copy.addEnumerator(enumerator == null ? null : enumerator.copy(style));
		}
        copy.setXltpAnnotationList(xltpAnnotations == null ? 
                null : xltpAnnotations.copy(style));
        return (T) super.copy(copy, style);
	}

    /**
     * Names are compared by identity, so an equal copy of fName still yields r_unclear.
     */
    public int getRoleForName(IASTName n) {
		if (fName == n)
            return IASTNameOwner.r_definition;
        else
            return IASTNameOwner.r_unclear;
	}

	private boolean checkVisit(ASTXltpVisitor action) {
		return runVisitor(action, true);
	}

	private boolean checkLeave(ASTXltpVisitor action) {
		return runVisitor(action, false);
	}

	/**
	 * Only PROCESS_ABORT becomes false; PROCESS_SKIP and PROCESS_CONTINUE both return true, so the
	 * caller goes on to the children either way.
	 */
	private boolean runVisitor(ASTXltpVisitor action, boolean isVisit) {
		boolean result = true;
        int value = 0;
        value = isVisit ? action.visit(this) : action.leave(this);
		switch (value) {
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
        // Any other visitor, or one with shouldVisitXltpAnnotNodes off, visits nothing here and
        // gets true.
        if (action instanceof ASTXltpVisitor && 
                ((ASTXltpVisitor)action).shouldVisitXltpAnnotNodes) {
			// Results are combined with &= instead of returning early, so every later child is
			// still visited after one reports abort, and the caller sees false only at the end.
			result &= checkVisit((ASTXltpVisitor)action);
            if (xltpAnnotations != null) {
				result &= xltpAnnotations.accept(action);
			}
            if (fName != null)
                result &= fName.accept(action);
            // Null enumerators are never stored by addEnumerator, so each element here can be
            // dereferenced.
            for (IASTXltpEnumerator etor : getEnumerators()) {
				if (!etor.accept(action))
					result &= false;
			}
            result &= super.accept(action);
			result &= checkLeave((ASTXltpVisitor)action);
		}
		return result;
	}

	@Override
    public void addEnumerator(IASTXltpEnumerator enumerator) {
        assertNotFrozen();
        if (enumerator != null) { 
			enumerator.setParent(this);
			enumerator.setPropertyInParent(ENUMERATOR);
            // appendAt writes at the current count and grows the array when it is full; the
            // post-increment keeps fNumEnumerators equal to the number of stored enumerators.
            fEnumerators = 
                (IASTXltpEnumerator[]) ArrayUtil.appendAt(fEnumerators, 
                        fNumEnumerators++, enumerator);
		}
	}

	@Override
    public IASTXltpEnumerator[] getEnumerators() {
        // For example, after three adds into a larger array, trim returns a three-element array,
        // and that array replaces the field.
        fEnumerators = (IASTXltpEnumerator[]) 
                        ArrayUtil.trim(fEnumerators, fNumEnumerators);
        return fEnumerators;
	}
	
	@Override
	public void setName(IASTName name) {
        this.fName = name;
        if (name != null) {
			name.setParent(this);
			name.setPropertyInParent(ENUMERATION_NAME);
		}
	}

	@Override
	public IASTName getName() {
        return fName;
	}
	
	@Override
	public void setXltpAnnotationList(IASTXltpAnnotationList newList) {
		this.xltpAnnotations = newList;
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
		// Sets the parent link again before merging newList into the existing list.
		xltpAnnotations.setParent(this);
		xltpAnnotations.addXltpAnnotationList(newList);
	}
}
