/*
 * Builds the parsing setup the XLTP tests share: a CDT CPreprocessor with the XLTP scanner
 * extension configuration, followed by the XLTP C language's parser in complete-parse mode.
 * loadKeywords must run first, because the scanner extension depends on the keywords the language
 * loads from a project with both natures. xltpProblems then picks the XLTP problem declarations
 * out of the parsed unit.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import eu.veltanix.xltp.Project.XltpTestServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.NullLogService;
import org.eclipse.cdt.core.parser.ParserLanguage;
import org.eclipse.cdt.core.parser.ParserMode;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.internal.core.parser.scanner.CPreprocessor;

/**
 * Parses C code as the XLTP C language does for a project with the XLTP and XLTP-C natures:
 * the project's annotation keywords in the scanner, the language's parser.
 */
@SuppressWarnings("restriction")
public class XltpCTestParser {

	public static void loadKeywords() throws Exception {
		XltpTestServices.start();
		// Replaces the language's annotation keywords with those for a project with these natures;
		// parsers created afterwards scan with them.
		XltpCLanguage.getDefault().updateXltpCKeywords(
				XltpTestServices.project(XltpTestServices.XLTP_NATURE, XltpTestServices.XLTP_C_NATURE));
	}

	/**
	 * The macros become the scanner's defined symbols, so a test can give a macro the expansion
	 * the compiler would see; the file name becomes the containing file of problems and locations.
	 */
	public static IASTTranslationUnit parse(String fileName, String code, Map<String, String> macros) throws Exception {
		IScannerInfo scannerInfo = new ScannerInfo(macros);
		NullLogService log = new NullLogService();
		CPreprocessor scanner = new CPreprocessor(FileContent.create(fileName, code.toCharArray()), scannerInfo,
				ParserLanguage.C, log, XltpCScannerExtensionConfiguration.getInstance(scannerInfo),
				IncludeFileContentProvider.getEmptyFilesProvider());
		return XltpCLanguage.getDefault().createParser(scanner, ParserMode.COMPLETE_PARSE, log, null).parse();
	}

	public static IASTTranslationUnit parse(String code) throws Exception {
		// Tests that check getContainingFilename depend on this default path.
		return parse("/src/test.c", code, Map.of());
	}

	/**
	 * @return the XLTP problem declarations of the translation unit
	 */
	public static List<IASTProblemDeclaration> xltpProblems(IASTTranslationUnit translationUnit) {
		List<IASTProblemDeclaration> result = new ArrayList<>();
		for (IASTDeclaration declaration : translationUnit.getDeclarations()) {
			// Problem declarations whose problem is not an IXltpProblem, such as plain syntax
			// errors, are left out; source order is kept.
			if (declaration instanceof IASTProblemDeclaration
					&& ((IASTProblemDeclaration) declaration).getProblem() instanceof IXltpProblem) {
				result.add((IASTProblemDeclaration) declaration);
			}
		}
		return result;
	}
}
