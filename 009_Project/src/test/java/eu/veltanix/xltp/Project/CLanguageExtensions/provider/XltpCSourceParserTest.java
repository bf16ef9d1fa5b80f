/*
 * Checks that the XLTP C parser attaches annotation keywords to the right AST nodes and reports
 * misplaced or malformed ones as XLTP problems. Each test parses a snippet through XltpCTestParser
 * and then walks the declarations of the resulting translation unit. It checks node types,
 * annotation names in source order and argument token images. Faulty snippets are checked by
 * problem ID and by the line of the annotation.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The annotation rules of the XLTP C parser.
 */
class XltpCSourceParserTest {

	/**
	 * The scanner recognises annotation keywords only after the language has read them from a
	 * project with the XLTP and XLTP-C natures, so this must run once before any parse; the
	 * services behind it start only on the first call.
	 */
	@BeforeAll
	static void loadKeywords() throws Exception {
		XltpCTestParser.loadKeywords();
	}

	/**
	 * Lists the annotation names in the order getXltpAnnotations returns them, so a single list
	 * comparison checks both which annotations a node holds and their order; a node without
	 * annotations gives an empty list.
	 */
	private static List<String> names(IASTXltpAnnotationCommon node) {
		List<String> result = new ArrayList<>();
		for (IASTXltpAnnotation note : node.getXltpAnnotations()) {
			result.add(note.getXltpAnnotName().toString());
		}
		return result;
	}

	@Test
	void annotationsInDeclarationSpecifierAndAfterDeclarator() throws Exception {
		// The four declarations place annotations before the type, after const, after long, and
		// after the declarator of both a plain and an array declarator.
		IASTTranslationUnit tu = XltpCTestParser.parse(
				"__XRW __XDescription(\"motor speed\") unsigned short speed __XExport;\n"
				+ "const __XRO int limit;\n"
				+ "long __XPar __XUnit(\"rpm\") target;\n"
				+ "__XRO int table[4] __XExport;\n");
		IASTDeclaration[] declarations = tu.getDeclarations();
		assertEquals(4, declarations.length);

		IASTXltpSimpleDeclaration speed = assertInstanceOf(IASTXltpSimpleDeclaration.class, declarations[0]);
		IASTXltpSimpleDeclSpecifier speedType = assertInstanceOf(IASTXltpSimpleDeclSpecifier.class, speed.getDeclSpecifier());
		assertTrue(speedType.isUnsigned() && speedType.isShort());
		// Annotations before or among the type words belong to the declaration specifier in source
		// order, while __XExport after the name is held by the declarator instead.
		assertEquals(Arrays.asList("__XRW", "__XDescription"), names(speedType));
		// The argument clause keeps the literal token image with its quotes, so annotation 1
		// (__XDescription) yields "\"motor speed\"" rather than the bare text.
		assertEquals("\"motor speed\"", new String(speedType.getXltpAnnotations()[1].getXltpAnnotArgumentClause().getTokenCharImage()));
		IASTXltpDeclarator speedDeclarator = assertInstanceOf(IASTXltpDeclarator.class, speed.getDeclarators()[0]);
		assertEquals(Arrays.asList("__XExport"), names(speedDeclarator));

		// An annotation written after const still lands on the specifier, and the const qualifier
		// and int type are kept beside it.
		IASTXltpSimpleDeclSpecifier limitType = (IASTXltpSimpleDeclSpecifier) ((IASTXltpSimpleDeclaration) declarations[1]).getDeclSpecifier();
		assertTrue(limitType.isConst());
		assertEquals(IASTSimpleDeclSpecifier.t_int, limitType.getType());
		assertEquals(Arrays.asList("__XRO"), names(limitType));

		IASTXltpSimpleDeclaration target = (IASTXltpSimpleDeclaration) declarations[2];
		assertTrue(((IASTXltpSimpleDeclSpecifier) target.getDeclSpecifier()).isLong());
		// Annotations that follow the type word long are collected on the specifier just like
		// those written before it.
		assertEquals(Arrays.asList("__XPar", "__XUnit"), names((IASTXltpAnnotationCommon) target.getDeclSpecifier()));
		assertEquals("target", target.getDeclarators()[0].getName().toString());

		// For an array, the trailing annotation is held by the array declarator node itself, and
		// the [4] modifier is still parsed as its constant expression.
		IASTXltpArrayDeclarator table = assertInstanceOf(IASTXltpArrayDeclarator.class,
				((IASTXltpSimpleDeclaration) declarations[3]).getDeclarators()[0]);
		assertEquals(Arrays.asList("__XExport"), names(table));
		assertEquals("4", table.getArrayModifiers()[0].getConstantExpression().toString());
	}

	@Test
	void plainCIsParsedWithXltpNodes() throws Exception {
		// Code without any annotation must parse without problem declarations, yet every node
		// still comes from the XLTP node types: struct, elaborated struct, enum, function
		// definition and a typedef-name variable with an initialiser.
		IASTTranslationUnit tu = XltpCTestParser.parse(
				"typedef struct { int x; int y[3]; } point_t;\n"
				+ "struct node { struct node *next; } head;\n"
				+ "enum colour { RED, GREEN = 4 };\n"
				+ "static int add(int a, int b) { int c = a + b; return c; }\n"
				+ "point_t origin = { 0, { 1, 2, 3 } };\n");
		for (IASTDeclaration declaration : tu.getDeclarations()) {
			// The raw signature is the failure message, so a failing declaration shows its own
			// source text.
			assertFalse(declaration instanceof IASTProblemDeclaration, declaration.getRawSignature());
		}
		IASTXltpSimpleDeclaration point = (IASTXltpSimpleDeclaration) tu.getDeclarations()[0];
		IASTXltpCompositeTypeSpecifier pointType = assertInstanceOf(IASTXltpCompositeTypeSpecifier.class, point.getDeclSpecifier());
		assertEquals(IASTDeclSpecifier.sc_typedef, pointType.getStorageClass());
		// Member 1 is int y[3]; struct members are XLTP simple declarations as well.
		assertInstanceOf(IASTXltpSimpleDeclaration.class, pointType.getMembers()[1]);
		// In struct node, the member struct node *next uses an elaborated type specifier.
		assertInstanceOf(IASTXltpElaboratedTypeSpecifier.class,
				((IASTXltpSimpleDeclaration) ((IASTXltpCompositeTypeSpecifier) ((IASTXltpSimpleDeclaration) tu.getDeclarations()[1])
						.getDeclSpecifier()).getMembers()[0]).getDeclSpecifier());
		IASTXltpSimpleDeclaration colour = (IASTXltpSimpleDeclaration) tu.getDeclarations()[2];
		// An enum declared without a variable has zero declarators, and GREEN = 4 still counts as
		// one enumerator, giving two.
		assertEquals(0, colour.getDeclarators().length);
		assertEquals(2, ((IASTXltpEnumerationSpecifier) colour.getDeclSpecifier()).getEnumerators().length);
		// point_t origin uses the typedef name, so its specifier is a typedef-name specifier.
		assertInstanceOf(IASTXltpTypedefNameSpecifier.class, ((IASTXltpSimpleDeclaration) tu.getDeclarations()[4]).getDeclSpecifier());
	}

	@Test
	void enumeratorsTakeDescriptions() throws Exception {
		// Annotations may follow an enumerator's name and come before its = value; MODE_TEST
		// carries none.
		IASTTranslationUnit tu = XltpCTestParser.parse(
				"typedef enum { MODE_OFF __XDescription(\"off\") = 2, MODE_ON __XDescription(\"on\"), MODE_TEST } mode_t;\n");
		assertTrue(XltpCTestParser.xltpProblems(tu).isEmpty());
		IASTXltpSimpleDeclaration declaration = (IASTXltpSimpleDeclaration) tu.getDeclarations()[0];
		IASTXltpEnumerationSpecifier mode = assertInstanceOf(IASTXltpEnumerationSpecifier.class, declaration.getDeclSpecifier());
		assertEquals(IASTDeclSpecifier.sc_typedef, mode.getStorageClass());
		assertEquals("mode_t", declaration.getDeclarators()[0].getName().toString());
		IASTXltpEnumerator[] enumerators = mode.getEnumerators();
		assertEquals(3, enumerators.length);
		assertEquals("MODE_OFF", enumerators[0].getName().toString());
		// The value 2 is kept even though an annotation sits between the name and the =.
		assertEquals("2", enumerators[0].getValue().toString());
		assertEquals(Arrays.asList("__XDescription"), names(enumerators[0]));
		assertEquals("\"on\"", new String(enumerators[1].getXltpAnnotations()[0].getXltpAnnotArgumentClause().getTokenCharImage()));
		// An enumerator without annotations returns an empty array.
		assertEquals(0, enumerators[2].getXltpAnnotations().length);
	}

	/**
	 * Each line holds one faulty use and the problem it is reported with.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"int a __XDescription(\"a\");          | " + IXltpProblem.XLTP_INVALID_NOTE_IN_DECLARATOR,
			"int f(void) __XExport;               | " + IXltpProblem.XLTP_INVALID_NOTE_IN_DECLARATOR,
			"struct __XRO s { int m; } b;         | " + IXltpProblem.XLTP_INVALID_ANNOTATION_IN_STRUCT_OR_UNION,
			"union __XRO u c;                     | " + IXltpProblem.XLTP_INVALID_ANNOTATION_IN_STRUCT_OR_UNION,
			"enum e { A __XRO, B };               | " + IXltpProblem.XLTP_INVALID_NOTE_IN_ENUM,
			"__XRO(1) int d;                      | " + IXltpProblem.XLTP_UNEXPECTED_ARGUMENT,
			"__XDescription() int e;              | " + IXltpProblem.XLTP_MISSING_ARGUMENT,
			"__XDescription int g;                | " + IXltpProblem.XLTP_MISSING_ARGUMENT_CLAUSE,
			"__XRO __XRO int h;                   | " + IXltpProblem.XLTP_DUPLICATED_ANNOTATION,
			"__XUnit(\"s\") int __XUnit(\"ms\") i; | " + IXltpProblem.XLTP_DUPLICATED_ANNOTATION,
			"__XRO __XRW int j;                   | " + IXltpProblem.XLTP_MUTUAL_EXCLUDED_ANNOTATION,
			"__XPar int __XRW k;                  | " + IXltpProblem.XLTP_MUTUAL_EXCLUDED_ANNOTATION })
	void faultyAnnotationsAreReported(String code, int problemId) throws Exception {
		// Each row must yield exactly one XLTP problem with the given ID. CsvSource splits on '|'
		// and trims the padding around unquoted values. The rows cover annotations not allowed
		// after a declarator, in a struct or union, or on an enumerator; an argument given where
		// none is taken; an empty or missing argument clause; duplicates, also across specifier
		// and declarator; and mutually exclusive access modes.
		IASTTranslationUnit tu = XltpCTestParser.parse(code);
		List<IASTProblemDeclaration> problems = XltpCTestParser.xltpProblems(tu);
		// The snippet is the failure message, so a failing row names its code.
		assertEquals(1, problems.size(), code);
		assertEquals(problemId, problems.get(0).getProblem().getID(), code);
		// the declaration itself is kept
		assertInstanceOf(IASTXltpSimpleDeclaration.class, tu.getDeclarations()[tu.getDeclarations().length - 1], code);
	}

	@Test
	void problemIsReportedOnTheLineOfTheAnnotation() throws Exception {
		IASTTranslationUnit tu = XltpCTestParser.parse(
				"__XRO int a;\n"
				+ "\n"
				+ "int b\n"
				+ "    __XDescription(\"b\");\n");
		IASTProblemDeclaration problem = XltpCTestParser.xltpProblems(tu).get(0);
		// The message is a fixed prefix followed by the problem's text.
		assertEquals("XLTP annotation error: Invalid Annotation in Declarator", problem.getProblem().getMessage());
		assertEquals(4, problem.getFileLocation().getStartingLineNumber());
		// The file name comes from the default that the one-argument parse passes.
		assertEquals("/src/test.c", problem.getContainingFilename());
	}
}
