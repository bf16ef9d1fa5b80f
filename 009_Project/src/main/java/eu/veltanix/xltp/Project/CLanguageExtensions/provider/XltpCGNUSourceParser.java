package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTAttributeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTProblem;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.c.ICASTArrayDesignator;
import org.eclipse.cdt.core.dom.ast.c.ICASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.c.ICASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.c.ICASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.c.ICASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.c.ICASTTypedefNameSpecifier;
import org.eclipse.cdt.core.dom.ast.c.ICNodeFactory;
import org.eclipse.cdt.core.dom.ast.gnu.c.IGCCASTArrayRangeDesignator;
import org.eclipse.cdt.core.dom.parser.c.ICParserExtensionConfiguration;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.parser.EndOfFileException;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScanner;
import org.eclipse.cdt.core.parser.IToken;
import org.eclipse.cdt.core.parser.ParserMode;
import org.eclipse.cdt.core.parser.util.CollectionUtils;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;
import org.eclipse.cdt.internal.core.dom.parser.BacktrackException;
import org.eclipse.cdt.internal.core.dom.parser.DeclarationOptions;
import org.eclipse.cdt.internal.core.dom.parser.c.GNUCSourceParser;

/**
 * The GNU C parser extended with the XLTP annotations.
 * <p>
 * Every declaration is built with XLTP nodes (the node factory below hands out the nodes of
 * {@link XltpCNodeFactory}), so that the inspector finds the declarations and types an exported
 * variable refers to. The annotations are read by {@link #__getXltpAnnotationSeq()} at these places:
 * <ul>
 * <li>anywhere in a declaration specifier sequence: attached to the declaration specifier;</li>
 * <li>after a declarator (name and array brackets): attached to the declarator;</li>
 * <li>after an enumerator name: attached to the enumerator;</li>
 * <li>after the keywords struct, union and enum: always rejected.</li>
 * </ul>
 * An annotation not allowed at its place is reported as an XLTP problem declaration of the translation
 * unit ({@link IXltpProblem}) and dropped; the declaration itself is still parsed.
 */
@SuppressWarnings("restriction")
public abstract class XltpCGNUSourceParser extends GNUCSourceParser {

	private static final ICNodeFactory XLTP_NODE_FACTORY = new XltpDeclarationNodeFactory();

	private enum AnnotationPlace {
		DECL_SPECIFIER, DECLARATOR, ENUM_BODY
	}

	/**
	 * Enumeration specifiers handed to the GNU C parser in place of the XLTP enumeration
	 * specifiers that are put into the declarations.
	 */
	private final Map<IASTDeclSpecifier, IASTXltpEnumerationSpecifier> xltpEnumerations = new IdentityHashMap<>();

	public XltpCGNUSourceParser(IScanner scanner, ParserMode parserMode, IParserLogService logService,
			ICParserExtensionConfiguration config, IIndex index) {
		super(scanner, parserMode, logService, config, index);
	}

	/**
	 * Reads the XLTP annotations that follow, if any.
	 *
	 * @return the annotations, or null if no annotation follows
	 */
	protected abstract IASTXltpAnnotationList __getXltpAnnotationSeq() throws BacktrackException, EndOfFileException;

	@Override
	protected ICNodeFactory getNodeFactory() {
		return XLTP_NODE_FACTORY;
	}

	/**
	 * @return whether the next token is an XLTP annotation keyword
	 */
	private boolean isXltpAnnotationNext() {
		return XltpCScannerExtensionConfiguration.getXltpKeywordFromId(LTcatchEOF(1)) != null;
	}

	/**
	 * Adds an XLTP problem declaration to the translation unit.
	 */
	private void reportXltpProblem(int problemId, int startOffset, int endOffset) {
		IASTProblem problem = new ASTXltpProblem(problemId, null, true);
		((ASTNode) problem).setOffsetAndLength(startOffset, endOffset - startOffset);
		IASTProblemDeclaration problemDeclaration = getNodeFactory().newProblemDeclaration(problem);
		((ASTNode) problemDeclaration).setOffsetAndLength(startOffset, endOffset - startOffset);
		translationUnit.addDeclaration(problemDeclaration);
	}

	private boolean isAllowed(AnnotationPlace place, String annotationName) {
		switch (place) {
		case DECL_SPECIFIER:
			return XltpXmlDataCollector.getDefault().isXltpAnnotationAllowedInDeclSpecifier(annotationName);
		case DECLARATOR:
			return XltpXmlDataCollector.getDefault().isXltpAnnotationAllowedInDeclarator(annotationName);
		default:
			return XltpXmlDataCollector.getDefault().isXltpAnnotationAllowedInEnumBody(annotationName);
		}
	}

	private int placeProblemId(AnnotationPlace place) {
		switch (place) {
		case DECL_SPECIFIER:
			return IXltpProblem.XLTP_INVALID_NOTE_IN_DECLSPEC;
		case DECLARATOR:
			return IXltpProblem.XLTP_INVALID_NOTE_IN_DECLARATOR;
		default:
			return IXltpProblem.XLTP_INVALID_NOTE_IN_ENUM;
		}
	}

	/**
	 * Reads the annotations that follow and adds those allowed at the place to the collected ones.
	 * An annotation not allowed there, already collected, or excluding a collected one is reported.
	 *
	 * @param collected the annotations already read for the same node, or null
	 * @return the collected annotations, null if there are none
	 */
	private IASTXltpAnnotationList readAnnotations(AnnotationPlace place, IASTXltpAnnotationList collected)
			throws BacktrackException, EndOfFileException {
		if (!isXltpAnnotationNext()) {
			return collected;
		}
		final int startOffset = LA(1).getOffset();
		IASTXltpAnnotationList notes = __getXltpAnnotationSeq();
		final int endOffset = getEndOffset();
		IASTXltpAnnotationList result = collected;
		if (notes != null) {
			for (IASTXltpAnnotation note : notes.getXltpAnnotations()) {
				String noteName = note.getXltpAnnotName().toString();
				Set<String> collectedNames = new HashSet<>();
				if (result != null) {
					for (IASTXltpAnnotation item : result.getXltpAnnotations()) {
						collectedNames.add(item.getXltpAnnotName().toString());
					}
				}
				if (!isAllowed(place, noteName)) {
					reportXltpProblem(placeProblemId(place), startOffset, endOffset);
				} else if (collectedNames.contains(noteName)) {
					reportXltpProblem(IXltpProblem.XLTP_DUPLICATED_ANNOTATION, startOffset, endOffset);
				} else if (XltpXmlDataCollector.getDefault().isMutualExcluded(noteName, collectedNames)) {
					reportXltpProblem(IXltpProblem.XLTP_MUTUAL_EXCLUDED_ANNOTATION, startOffset, endOffset);
				} else {
					if (result == null) {
						result = XltpCNodeFactory.getDefault().newXltpAnnotationList();
					}
					result.addXltpAnnotation(note);
				}
			}
		}
		return result;
	}

	/**
	 * Reads annotations at a place where none is allowed and reports them.
	 */
	private void rejectAnnotations(int problemId) throws BacktrackException, EndOfFileException {
		if (isXltpAnnotationNext()) {
			final int startOffset = LA(1).getOffset();
			__getXltpAnnotationSeq();
			reportXltpProblem(problemId, startOffset, getEndOffset());
		}
	}

	// ------------------------------------------------------------------------------------------------
	// declaration specifiers

	/**
	 * The declaration specifier sequence with annotations anywhere in it. The GNU C parser stops at an
	 * annotation; after the annotations it goes on with the rest of the sequence and both parts are merged.
	 */
	@Override
	protected Decl declSpecifierSeq(DeclarationOptions option, ITemplateIdStrategy strat)
			throws BacktrackException, EndOfFileException {
		final int startOffset = LA(1).getOffset();
		IASTXltpAnnotationList notes = readAnnotations(AnnotationPlace.DECL_SPECIFIER, null);
		Decl result = super.declSpecifierSeq(option, strat);
		replaceEnumerations(result);
		while (isXltpAnnotationNext()) {
			notes = readAnnotations(AnnotationPlace.DECL_SPECIFIER, notes);
			if (LTcatchEOF(1) == IToken.tIDENTIFIER && hasType(result.fDeclSpec1)) {
				break; // the declarator follows
			}
			final IToken mark = mark();
			Decl rest;
			try {
				rest = super.declSpecifierSeq(option, strat);
			} catch (BacktrackException e) {
				backup(mark);
				break;
			}
			if (LA(1) == mark) {
				break; // nothing more in the sequence
			}
			replaceEnumerations(rest);
			result = mergeDecl(result, rest);
		}
		if (notes != null) {
			attachDeclSpecifierNotes(result.fDeclSpec1, notes, startOffset);
			attachDeclSpecifierNotes(result.fDeclSpec2, notes, startOffset);
		}
		return result;
	}

	private void attachDeclSpecifierNotes(IASTDeclSpecifier declSpec, IASTXltpAnnotationList notes, int startOffset) {
		if (declSpec == null) {
			return;
		}
		if (declSpec instanceof IASTXltpAnnotationCommon) {
			((IASTXltpAnnotationCommon) declSpec).addXltpAnnotationList(notes);
			ASTNode node = (ASTNode) declSpec;
			int endOffset = node.getOffset() + node.getLength();
			if (startOffset < node.getOffset()) {
				node.setOffsetAndLength(startOffset, endOffset - startOffset);
			}
		} else {
			ASTNode node = (ASTNode) declSpec;
			reportXltpProblem(IXltpProblem.XLTP_INVALID_NOTE_IN_DECLSPEC, startOffset, node.getOffset() + node.getLength());
		}
	}

	/**
	 * @return whether the declaration specifier names a type (and not only qualifiers or a storage class)
	 */
	private boolean hasType(IASTDeclSpecifier declSpec) {
		if (declSpec instanceof IASTSimpleDeclSpecifier) {
			ICASTSimpleDeclSpecifier simple = (ICASTSimpleDeclSpecifier) declSpec;
			return simple.getType() != IASTSimpleDeclSpecifier.t_unspecified || simple.isShort() || simple.isLong()
					|| simple.isLongLong() || simple.isSigned() || simple.isUnsigned() || simple.isComplex()
					|| simple.isImaginary();
		}
		return declSpec != null;
	}

	/**
	 * Merges the part of a declaration specifier sequence read after annotations into the part before them.
	 */
	private Decl mergeDecl(Decl first, Decl rest) {
		if (hasType(first.fDeclSpec1)) {
			IASTDeclSpecifier qualifiers = rest.fDeclSpec1;
			if (rest.fDeclSpec2 != null && rest.fDtorToken1 != null) {
				// the identifier read as a type name is the declarator
				qualifiers = rest.fDeclSpec2;
				backup(rest.fDtorToken1);
			}
			mergeDeclSpecifier(first.fDeclSpec1, qualifiers);
			mergeDeclSpecifier(first.fDeclSpec2, qualifiers);
			return first;
		}
		mergeDeclSpecifier(rest.fDeclSpec1, first.fDeclSpec1);
		mergeDeclSpecifier(rest.fDeclSpec2, first.fDeclSpec1);
		return rest;
	}

	/**
	 * Adds the storage class, the qualifiers and (between simple specifiers) the type of source to target.
	 */
	private void mergeDeclSpecifier(IASTDeclSpecifier target, IASTDeclSpecifier source) {
		if (target == null || source == null) {
			return;
		}
		if (target.getStorageClass() == IASTDeclSpecifier.sc_unspecified) {
			target.setStorageClass(source.getStorageClass());
		}
		target.setConst(target.isConst() || source.isConst());
		target.setVolatile(target.isVolatile() || source.isVolatile());
		target.setRestrict(target.isRestrict() || source.isRestrict());
		target.setInline(target.isInline() || source.isInline());
		if (target instanceof ICASTSimpleDeclSpecifier && source instanceof ICASTSimpleDeclSpecifier) {
			ICASTSimpleDeclSpecifier simpleTarget = (ICASTSimpleDeclSpecifier) target;
			ICASTSimpleDeclSpecifier simpleSource = (ICASTSimpleDeclSpecifier) source;
			if (simpleTarget.getType() == IASTSimpleDeclSpecifier.t_unspecified) {
				simpleTarget.setType(simpleSource.getType());
			}
			simpleTarget.setShort(simpleTarget.isShort() || simpleSource.isShort());
			simpleTarget.setLong(simpleTarget.isLong() || simpleSource.isLong());
			simpleTarget.setLongLong(simpleTarget.isLongLong() || simpleSource.isLongLong());
			simpleTarget.setSigned(simpleTarget.isSigned() || simpleSource.isSigned());
			simpleTarget.setUnsigned(simpleTarget.isUnsigned() || simpleSource.isUnsigned());
			simpleTarget.setComplex(simpleTarget.isComplex() || simpleSource.isComplex());
			simpleTarget.setImaginary(simpleTarget.isImaginary() || simpleSource.isImaginary());
		}
		ASTNode targetNode = (ASTNode) target;
		ASTNode sourceNode = (ASTNode) source;
		int startOffset = Math.min(targetNode.getOffset(), sourceNode.getOffset());
		int endOffset = Math.max(targetNode.getOffset() + targetNode.getLength(), sourceNode.getOffset() + sourceNode.getLength());
		targetNode.setOffsetAndLength(startOffset, endOffset - startOffset);
	}

	// ------------------------------------------------------------------------------------------------
	// enumerations

	/**
	 * Reads an enumeration with its body into an XLTP enumeration specifier. The GNU C parser gets a
	 * plain enumeration specifier in its place, which {@link #declSpecifierSeq} replaces.
	 */
	@Override
	protected IASTEnumerationSpecifier enumSpecifier() throws BacktrackException, EndOfFileException {
		final IToken mark = mark();
		final int startOffset = consume().getOffset();
		boolean annotated = isXltpAnnotationNext();
		final int notesOffset = LA(1).getOffset();
		if (annotated) {
			__getXltpAnnotationSeq();
		}
		final int notesEndOffset = getEndOffset();
		__attribute_decl_seq(supportAttributeSpecifiers, supportDeclspecSpecifiers);
		IASTName name;
		if (LT(1) == IToken.tIDENTIFIER || LT(1) == IToken.tCOMPLETION) {
			name = identifier();
		} else {
			name = getNodeFactory().newName();
		}
		if (LT(1) != IToken.tLBRACE) {
			// not a definition: an elaborated type specifier
			backup(mark);
			throwBacktrack(mark);
		}
		if (annotated) {
			reportXltpProblem(IXltpProblem.XLTP_INVALID_NOTE_IN_ENUM, notesOffset, notesEndOffset);
		}
		consume();
		IASTXltpEnumerationSpecifier result = XltpCNodeFactory.getDefault().newXltpEnumerationSpecifier(name);
		final int endOffset = xltpEnumBody(result);
		setRange(result, startOffset, endOffset);
		IASTEnumerationSpecifier placeholder = getNodeFactory().newEnumerationSpecifier(getNodeFactory().newName());
		setRange(placeholder, startOffset, endOffset);
		xltpEnumerations.put(placeholder, result);
		return placeholder;
	}

	/**
	 * Reads the enumerators up to and with the closing brace.
	 *
	 * @return the end offset of the body
	 */
	private int xltpEnumBody(IASTXltpEnumerationSpecifier result) throws BacktrackException, EndOfFileException {
		while (true) {
			switch (LT(1)) {
			case IToken.tRBRACE:
			case IToken.tEOC:
				return consume().getEndOffset();
			default:
				break;
			}
			IASTName name = identifier();
			final int startOffset = ((ASTNode) name).getOffset();
			int endOffset = calculateEndOffset(name);
			IASTXltpAnnotationList notes = readAnnotations(AnnotationPlace.ENUM_BODY, null);
			if (notes != null) {
				endOffset = getEndOffset();
			}
			List<IASTAttributeSpecifier> attributes = __attribute_decl_seq(supportAttributeSpecifiers, supportDeclspecSpecifiers);
			if (attributes != null && !attributes.isEmpty()) {
				endOffset = getEndOffset();
			}
			IASTExpression value = null;
			if (LT(1) == IToken.tASSIGN) {
				consume();
				value = constantExpression();
				endOffset = calculateEndOffset(value);
			}
			IASTXltpEnumerator enumerator = XltpCNodeFactory.getDefault().newXltpEnumerator(name, value);
			if (notes != null) {
				enumerator.addXltpAnnotationList(notes);
			}
			setRange(enumerator, startOffset, endOffset);
			result.addEnumerator(enumerator);
			if (LT(1) == IToken.tCOMMA) {
				consume();
			} else if (LT(1) != IToken.tRBRACE && LT(1) != IToken.tEOC) {
				throwBacktrack(LA(1));
			}
		}
	}

	/**
	 * Puts the XLTP enumeration specifiers in place of their plain stand-ins, with the storage class
	 * and qualifiers the GNU C parser gave to the stand-in.
	 */
	private void replaceEnumerations(Decl decl) {
		decl.fDeclSpec1 = replaceEnumeration(decl.fDeclSpec1);
		decl.fDeclSpec2 = replaceEnumeration(decl.fDeclSpec2);
	}

	private IASTDeclSpecifier replaceEnumeration(IASTDeclSpecifier declSpec) {
		IASTXltpEnumerationSpecifier xltpEnumeration = xltpEnumerations.remove(declSpec);
		if (xltpEnumeration == null) {
			return declSpec;
		}
		xltpEnumeration.setStorageClass(declSpec.getStorageClass());
		xltpEnumeration.setConst(declSpec.isConst());
		xltpEnumeration.setVolatile(declSpec.isVolatile());
		xltpEnumeration.setRestrict(declSpec.isRestrict());
		xltpEnumeration.setInline(declSpec.isInline());
		((ASTNode) xltpEnumeration).setOffsetAndLength((ASTNode) declSpec);
		return xltpEnumeration;
	}

	@Override
	protected boolean isLegalWithoutDtor(IASTDeclSpecifier declSpec) {
		return declSpec instanceof IASTXltpEnumerationSpecifier || super.isLegalWithoutDtor(declSpec);
	}

	// ------------------------------------------------------------------------------------------------
	// structures, unions and elaborated types

	@Override
	protected ICASTCompositeTypeSpecifier structOrUnionSpecifier() throws BacktrackException, EndOfFileException {
		final IToken mark = mark();
		final int startOffset = mark.getOffset();
		int key;
		switch (LT(1)) {
		case IToken.t_struct:
			key = IASTCompositeTypeSpecifier.k_struct;
			break;
		case IToken.t_union:
			key = IASTCompositeTypeSpecifier.k_union;
			break;
		default:
			throwBacktrack(LA(1));
			return null;
		}
		consume();
		boolean annotated = isXltpAnnotationNext();
		final int notesOffset = LA(1).getOffset();
		if (annotated) {
			__getXltpAnnotationSeq();
		}
		final int notesEndOffset = getEndOffset();
		List<IASTAttributeSpecifier> attributes = __attribute_decl_seq(supportAttributeSpecifiers, supportDeclspecSpecifiers);
		IASTName name = null;
		if (LT(1) == IToken.tIDENTIFIER) {
			name = identifier();
			attributes = CollectionUtils.merge(attributes,
					__attribute_decl_seq(supportAttributeSpecifiers, supportDeclspecSpecifiers));
		}
		if (LT(1) != IToken.tLBRACE) {
			// not a definition: an elaborated type specifier
			IToken errorToken = LA(1);
			backup(mark);
			throwBacktrack(errorToken);
		}
		if (annotated) {
			reportXltpProblem(IXltpProblem.XLTP_INVALID_ANNOTATION_IN_STRUCT_OR_UNION, notesOffset, notesEndOffset);
		}
		if (name == null) {
			name = getNodeFactory().newName();
		}
		ICASTCompositeTypeSpecifier result = getNodeFactory().newCompositeTypeSpecifier(key, name);
		declarationListInBraces(result, startOffset, DeclarationOptions.C_MEMBER);
		addAttributeSpecifiers(attributes, result);
		return result;
	}

	@Override
	protected ICASTElaboratedTypeSpecifier elaboratedTypeSpecifier() throws BacktrackException, EndOfFileException {
		final IToken keyword = consume();
		int kind;
		switch (keyword.getType()) {
		case IToken.t_struct:
			kind = IASTElaboratedTypeSpecifier.k_struct;
			rejectAnnotations(IXltpProblem.XLTP_INVALID_ANNOTATION_IN_STRUCT_OR_UNION);
			break;
		case IToken.t_union:
			kind = IASTElaboratedTypeSpecifier.k_union;
			rejectAnnotations(IXltpProblem.XLTP_INVALID_ANNOTATION_IN_STRUCT_OR_UNION);
			break;
		case IToken.t_enum:
			kind = IASTElaboratedTypeSpecifier.k_enum;
			rejectAnnotations(IXltpProblem.XLTP_INVALID_NOTE_IN_ENUM);
			break;
		default:
			throwBacktrack(keyword);
			return null;
		}
		List<IASTAttributeSpecifier> attributes = __attribute_decl_seq(supportAttributeSpecifiers, supportDeclspecSpecifiers);
		IASTName name = identifier();
		ICASTElaboratedTypeSpecifier result = getNodeFactory().newElaboratedTypeSpecifier(kind, name);
		addAttributeSpecifiers(attributes, result);
		return setRange(result, keyword.getOffset(), calculateEndOffset(name));
	}

	// ------------------------------------------------------------------------------------------------
	// declarators

	/**
	 * A declarator followed by its annotations.
	 */
	@Override
	protected IASTDeclarator declarator(IASTDeclSpecifier declSpec, DeclarationOptions option)
			throws EndOfFileException, BacktrackException {
		IASTDeclarator result = super.declarator(declSpec, option);
		if (isXltpAnnotationNext()) {
			if (result instanceof IASTXltpDeclarator || result instanceof IASTXltpArrayDeclarator) {
				IASTXltpAnnotationList notes = readAnnotations(AnnotationPlace.DECLARATOR, null);
				if (notes != null) {
					((IASTXltpAnnotationCommon) result).addXltpAnnotationList(notes);
				}
			} else {
				// function and bit-field declarators take no annotation
				rejectAnnotations(IXltpProblem.XLTP_INVALID_NOTE_IN_DECLARATOR);
			}
		}
		return result;
	}

	/**
	 * Node factory of the parser: the declarations, declaration specifiers, declarators, array modifiers
	 * and designators are the XLTP nodes.
	 */
	private static final class XltpDeclarationNodeFactory extends XltpCNodeFactory {

		@Override
		public IASTSimpleDeclaration newSimpleDeclaration(IASTDeclSpecifier declSpecifier) {
			return newXltpSimpleDeclaration(declSpecifier);
		}

		@Override
		public ICASTSimpleDeclSpecifier newSimpleDeclSpecifier() {
			return newXltpSimpleDeclSpecifier();
		}

		@Override
		public ICASTTypedefNameSpecifier newTypedefNameSpecifier(IASTName name) {
			return newXltpTypedefNameSpecifier(name);
		}

		@Override
		public ICASTCompositeTypeSpecifier newCompositeTypeSpecifier(int key, IASTName name) {
			return newXltpCompositeTypeSpecifier(key, name);
		}

		@Override
		public ICASTElaboratedTypeSpecifier newElaboratedTypeSpecifier(int kind, IASTName name) {
			return newXltpElaboratedTypeSpecifier(kind, name);
		}

		@Override
		public IASTDeclarator newDeclarator(IASTName name) {
			return newXltpDeclarator(name);
		}

		@Override
		public IASTArrayDeclarator newArrayDeclarator(IASTName name) {
			return newXltpArrayDeclarator(name);
		}

		@Override
		public ICASTArrayModifier newArrayModifier(IASTExpression expr) {
			return newXltpArrayModifier(expr);
		}

		@Override
		public ICASTArrayDesignator newArrayDesignator(IASTExpression exp) {
			return newXltpArrayDesignator(exp);
		}

		@Override
		public IGCCASTArrayRangeDesignator newArrayRangeDesignatorGCC(IASTExpression floor, IASTExpression ceiling) {
			return newXltpArrayRangeDesignatorGCC(floor, ceiling);
		}
	}
}
